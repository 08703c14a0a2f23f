/*
 * Rejects a field that is null or whose text is blank, using the annotation's message or a
 * "required" default.
 */
package com.taldabex.framework.common.smart.validate.match;

import com.taldabex.framework.common.constants.HttpStatus;
import com.taldabex.framework.common.exception.ServiceException;
import com.taldabex.framework.common.smart.validate.rule.NotNullValidate;

public class MatchNotNullValidate extends AbstractMatchValidate<NotNullValidate> {

    @Override
    public boolean validate(NotNullValidate t, String fieldName,
            Object fieldValue) throws ServiceException {

        String defaultMessage = "%s为必填项";
        // Trimming toString() makes "  " fail as well, along with any object whose toString() is
        // blank.
        if (fieldValue == null || fieldValue.toString().trim().length() == 0) {
            throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), getMessage(t.message(), defaultMessage, getName(t.name(), fieldName)));
        }
        return true;
    }

}
