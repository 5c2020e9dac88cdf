/*
 * Chat content kinds with integer codes. GsonEnum uses them through code and getDefault, and
 * greenDAO uses them through the nested converter. Undefine is the fallback that getDefault
 * returns and that the converter returns for unknown codes.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.common.okhttp.serializer.GsonEnum;

import org.greenrobot.greendao.converter.PropertyConverter;

public enum ImContentType implements GsonEnum<ImContentType> {

    /**
     * 文本
     */
    Text(0),
    /**
     * 图片
     */
    Image(1),
    /**
     * 音频
     */
    Voice(2),
    /**
     * 系统消息
     */
    SystemMessage(3),
    /**
     * 视频消息
     */
    Video(4),
    /**
     * 红包
     */
    Bonus(5),
    /**
     * 已售消息
     */
    Soled(6),
    /**
     * 待评价消息
     */
    ToEvaluate(7),
    /**
     * 提示信息
     */
    Notice(8),
    /**
     * 创建视频电话
     */
    Connect(9),
    /**
     * 退款管理
     */
    RefundManager(99),
    /**
     * 老师信息
     */
    TeacherInfo(199),
    /**
     * 时间
     */
    Time(110),
    /**
     * 添加赏金
     */
    AddQuestionMoney(111),
    /**
     * Integer.MAX_VALUE keeps this fallback code clear of every real code; codes are not in
     * declaration order, for example TeacherInfo 199 is declared before Time 110.
     */
    Undefine(Integer.MAX_VALUE);
    private int code;

    ImContentType(int code) {
        this.code = code;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public ImContentType getDefault() {
        return Undefine;
    }

    public static class ImContentTypeConverter implements PropertyConverter<ImContentType, Integer> {

        @Override
        public ImContentType convertToEntityProperty(Integer databaseValue) {
            // Checked first because comparing a code against a null Integer would unbox it and
            // throw.
            if (null == databaseValue) {
                return null;
            }
            // Linear scan over all constants; 110 maps to Time, while an unused code such as 12
            // maps to Undefine.
            for (ImContentType type : ImContentType.values()) {
                if (type.code() == databaseValue) {
                    return type;
                }
            }
            return ImContentType.Undefine;
        }

        @Override
        public Integer convertToDatabaseValue(ImContentType entityProperty) {
            // A null property stays null, so the column can hold no value.
            return entityProperty == null ? null : entityProperty.code();
        }
    }
}
