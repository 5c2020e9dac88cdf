package com.zero.xbzx.api.user.model;

/**
 * Body of the unused feedback/help request. No caller reads its fields.
 */
public class Helps {
}
