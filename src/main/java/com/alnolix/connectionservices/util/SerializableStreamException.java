/*
 * Lets readResolve failures surface as ObjectStreamException; the constructor argument becomes the
 * exception message.
 */
package com.alnolix.connectionservices.util;

import java.io.ObjectStreamException;

public class SerializableStreamException
    extends ObjectStreamException
{
    public SerializableStreamException(String classname)
    {
        super(classname);
    }

    public SerializableStreamException()
    {
        super();
    }
}
