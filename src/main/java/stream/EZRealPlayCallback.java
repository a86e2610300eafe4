/*
 * An EZStreamCallback that holds only a fixed controller name and adds no methods.
 */
package stream;

import com.oblatix.stream.EZStreamCallback;

public class EZRealPlayCallback implements EZStreamCallback {
    private final String controllerName = "EZRealPlayDataCtrl";

}
