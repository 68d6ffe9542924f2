package net.lantafen.android.content;

import android.os.Bundle;

/**
 * One queued result: the code and Bundle later passed to onResult.
 */
class Responder$Result
{

    public int code;
    public Bundle result;

    public Responder$Result(int resultCode, Bundle res)
    {
        code = resultCode;
        result = res;
    }
}
