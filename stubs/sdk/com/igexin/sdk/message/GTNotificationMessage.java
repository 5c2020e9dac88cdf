// Stand-in for Getui's GTNotificationMessage (com.igexin.sdk.message): a notification Getui showed.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
