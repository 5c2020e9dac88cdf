package com.zero.xbzx.api.pay.model;

/**
 * Item of the unused payserver/payconfig/infos reply. No caller reads its fields.
 */
public class PayConfig {
}
