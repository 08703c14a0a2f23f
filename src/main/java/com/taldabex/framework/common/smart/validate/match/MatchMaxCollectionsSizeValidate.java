/*
 * Rejects a Collection, Map or array field whose element count exceeds the limit in its
 * MaxCollectionsSizeValidate annotation.
 */
package com.taldabex.framework.common.smart.validate.match;

import com.taldabex.framework.common.constants.HttpStatus;
import com.taldabex.framework.common.exception.ServiceException;
import com.taldabex.framework.common.smart.validate.rule.MaxCollectionsSizeValidate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class MatchMaxCollectionsSizeValidate extends AbstractMatchValidate<MaxCollectionsSizeValidate> {

    @Override
    public boolean validate(MaxCollectionsSizeValidate t, String fieldName,
            Object fieldValue) throws ServiceException {
        // Null passes, so a required field also needs a not-null rule.
        if (fieldValue == null) {
            return true;
        }
        // Formatted with the name and the limit: with size 5, six elements fail with
        // "items的大小不能大于5", while exactly five pass.
        String defaultMessage = "%s的大小不能大于%s";
        int maxSize = t.size();
        if (fieldValue instanceof Collection) {

            Collection<?> collection = (Collection<?>) fieldValue;
            if (collection.size() > maxSize) {
                throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), getMessage(t.message(), defaultMessage, getName(t.name(), fieldName), maxSize));
            }
        } else if (fieldValue instanceof Map) {
            Map<?,?> collection = (Map<?,?>) fieldValue;
            if (collection.size() > maxSize) {
                throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), getMessage(t.message(), defaultMessage, getName(t.name(), fieldName), maxSize));
            }
        } else if (fieldValue.getClass().isArray()) {
            // Array.getLength reads primitive arrays as well as object arrays.
            if (Array.getLength(fieldValue) > maxSize) {
                throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), getMessage(t.message(), defaultMessage, getName(t.name(), fieldName), maxSize));
            }
        } else {
            // Any other type fails with this fixed message, whatever the annotation's message is.
            throw new ServiceException(HttpStatus.BAD_REQUEST.getStatusCode(), "MaxCollectionSizeValidate only support  Collection, Map, Array");
        }
        return true;
    }
}
