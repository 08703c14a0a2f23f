/*
 * Rejects a field whose text does not fully match the annotation's regular expression.
 */
package com.taldabex.framework.common.smart.validate.match;

import com.taldabex.framework.common.constants.HttpStatus;
import com.taldabex.framework.common.exception.ServiceException;
import com.taldabex.framework.common.smart.validate.rule.RegexpValidate;

import java.util.regex.Pattern;

public class MatchRegexpValidate extends AbstractMatchValidate<RegexpValidate> {

    @Override
    public boolean validate(RegexpValidate t, String fieldName, Object fieldValue)
            throws ServiceException {
        String defaultMessage = "%s的格式错误";
        // Pattern.matches requires the whole string to match, so pattern \d+ fails on "12a";
        // unlike the size rule, null fails too.
        if(fieldValue==null||!Pattern.matches(t.pattern(), fieldValue.toString())){
           throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), getMessage(t.message(), defaultMessage, getName(t.name(), fieldName)));
        }
        return true;
    }

}
