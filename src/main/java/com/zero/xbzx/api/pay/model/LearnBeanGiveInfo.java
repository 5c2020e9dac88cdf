package com.zero.xbzx.api.pay.model;

/**
 * Reply of the unused payserver/giving endpoints. No caller reads its fields.
 */
public class LearnBeanGiveInfo {
}
