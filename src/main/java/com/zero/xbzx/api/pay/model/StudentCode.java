package com.zero.xbzx.api.pay.model;

/**
 * Reply of the unused payserver/studentCode endpoints. No caller reads its fields.
 */
public class StudentCode {
}
