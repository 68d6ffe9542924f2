package net.lantafen.android.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.List;

class Responder$Receiver extends ResultReceiver
{

    final Responder responder;

    public Responder$Receiver(Responder responder, Handler handler)
    {
        super(handler);
        this.responder = responder;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Null after detach(true); then the result is discarded. Otherwise it is queued first and
        // delivered only if an owner is attached.
        List results = responder.getResults();
        if (results != null)
        {
            synchronized (Responder.lock)
            {
                results.add(new Responder$Result(resultCode, resultData));
            }
            responder.deliverResults();
        }
    }
}
