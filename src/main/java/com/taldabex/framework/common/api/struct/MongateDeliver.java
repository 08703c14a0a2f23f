/*
 * Serializable wrapper around one list of strings, exposed under the name ArrayOfString through a
 * plain getter and setter that store the given reference as is.
 */
package com.taldabex.framework.common.api.struct;

import java.io.Serializable;
import java.util.List;

public class MongateDeliver implements Serializable {

    private static final long serialVersionUID = 6677144788121300341L;

    private List<String> ArrayOfString;

    public List<String> getArrayOfString() {
        return ArrayOfString;
    }

    public void setArrayOfString(List<String> arrayOfString) {
        ArrayOfString = arrayOfString;
    }

}
