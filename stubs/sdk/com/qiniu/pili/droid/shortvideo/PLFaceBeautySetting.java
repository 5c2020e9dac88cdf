// Stand-in for PLDroid short video's PLFaceBeautySetting (com.qiniu.pili.droid.shortvideo): the
// beauty filter setting prepare() takes (null for none).
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
}
