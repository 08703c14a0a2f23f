/*
 * Base for validators that check one field value against its rule annotation T; a subclass returns
 * true or throws ServiceException. The helpers fall back to the field name and a formatted default
 * message when the annotation leaves name or message empty.
 */
package com.taldabex.framework.common.smart.validate.match;

import com.taldabex.framework.common.exception.ServiceException;
import com.taldabex.framework.common.util.QDStringUtil;

import java.lang.annotation.Annotation;

/**
 * 参数校验规则抽象类 当前类的设计用来检查一个参数级别的校验信息。当参数级联的情况，如某个参数属于某个对象的时候，这种情况由于将两个校验信息分开催化复杂度，因此不建议在这个类中处理
 * 
 * 
 * @param <T>
 *            校验规则类型
 */
public abstract class AbstractMatchValidate<T extends Annotation> {
    public abstract boolean validate(T t, String fieldName,
            Object paramValue) throws ServiceException;

    protected String getName(String name, String fieldName) {
        if (QDStringUtil.isEmpty(name)) {
            return fieldName;
        }
        return name;
    }

    /**
     * The default is a String.format pattern: "%s为必填项" with "age" gives "age为必填项"; a non-empty
     * defined message is returned unformatted.
     */
    protected String getMessage(String definedMessage, String defaultMessage,
            Object... defaultMessageArgus) {
        if (QDStringUtil.isEmpty(definedMessage)) {
            return String.format(defaultMessage, defaultMessageArgus);
        }
        return definedMessage;
    }
}
