/*
 * Checked exception, visible only inside this package, that carries just a message.
 */
package com.work.facesdk.core.Utils;

class JJBException extends Exception {
    JJBException(String message) {
        super(message);
    }


}
