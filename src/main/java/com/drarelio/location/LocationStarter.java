/*
 * Contract for starting location work with a context and request type.
 */
package com.drarelio.location;

import android.content.Context;

public interface LocationStarter {


    void start(Context context, int reqType);


}
