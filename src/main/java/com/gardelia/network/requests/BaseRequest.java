/*
 * Request contract: execute returns a Serializable result; toIntent and fromIntent pass parameters
 * through an Intent.
 */
package com.gardelia.network.requests;

import android.content.Intent;

import java.io.Serializable;

public abstract class BaseRequest {

    public abstract Serializable execute() throws Exception;

    public abstract Intent toIntent(Intent intent);

    public abstract void fromIntent(Intent intent);

}
