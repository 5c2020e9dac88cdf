package com.zero.xbzx.api.question;

/**
 * Item of the unused rate/testing/notifyList reply. No caller reads its fields.
 */
public class TeacherTestInfo {
}
