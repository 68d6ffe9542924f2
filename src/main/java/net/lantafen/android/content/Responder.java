/*
 * Queues results for an owner that may come and go, such as a screen that is recreated. Each
 * instance has an integer id that survives recreation through saveState and the constructor's
 * savedState. Static sparse arrays, all guarded by the shared lock, map each id to its started
 * action codes, its pending results and its current owner. The Receiver adds each incoming result
 * to the id's list and calls deliverResults, which passes the results to onResult only while an
 * owner is attached. attach sets the owner and flushes anything queued in the meantime, while
 * detach(true) drops the id's state.
 */
package net.lantafen.android.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Responder {
  
  public Responder(Bundle savedState) {
    synchronized(lock) {
      if (startedActions == null) {
        startedActions = new SparseArray<Set>();
      }
      if (results == null) {
        results = new SparseArray<List>();
      }
      if (owners == null) {
        owners = new SparseArray<Object>();
      }
      // Reusing the saved id reconnects this instance to the same static entries. getIdTag calls
      // the subclass's getTag here, during construction.
      id = new AtomicInteger(savedState != null
          ? savedState.getInt(getIdTag())
          : newId());
      // Existing entries are kept, so results queued for a restored id while no owner was attached
      // are still delivered.
      if (startedActions.indexOfKey(id.get()) < 0) {
        startedActions.put(id.get(), new HashSet());
      }
      if (results.indexOfKey(id.get()) < 0) {
        results.put(id.get(), new ArrayList());
      }
    }
    // The Handler is created on the constructing thread, so onReceiveResult runs on that thread's
    // Looper.
    this.receiver = new Responder.Receiver(this, new Handler());
  }
  
  private void clear() {
    synchronized(lock) {
      startedActions.remove(id.get());
      results.remove(id.get());
    }
  }
  
  final void deliverResults() {
    List results = this.getResults();
    if (results == null) {
      Log.e(getLogTag(), "Results is null while delivering results.");
      return;
    }
    // With no owner, results stay queued until the next attach.
    if (this.getOwner() != null) {
      synchronized(lock) {
        for (Responder.Result res : (List<Responder.Result>)results) {
          onResult(res.code, res.result);
        }
        // The list is emptied after delivery, so each result reaches onResult once.
        results.clear();
      }
    }
  }
  
  private String getIdTag() {
    return getTag() + ".id";
  }
  
  final List getResults() {
    return (List) results.get(id.get());
  }
  
  private Set getStartedActions() {
    return (Set) startedActions.get(id.get());
  }
  
  private int newId() {
    int cand;
    do {
      // Ids that still have a results entry are skipped. When the counter reaches
      // Integer.MAX_VALUE it is reset, so the following call starts again at 1.
      cand = currentId.incrementAndGet();
      if (cand == Integer.MAX_VALUE) {
        currentId.set(0);
      }
    } while (results.indexOfKey(cand) >= 0);
    return cand;
  }
  
  private void setOwner(Object owner) {
    synchronized(lock) {
      if (owner == null) {
        owners.remove(id.get());
      } else {
        owners.put(id.get(), owner);
      }
    }
  }
  
  public void attach(Object owner) {
    this.setOwner(owner);
    this.deliverResults();
  }
  
  public void clearStarted(int action) {
    Set started = getStartedActions();
    if (started != null) {
      synchronized (lock) {
        started.remove(Integer.valueOf(action));
      }
    }
  }
  
  public void detach(boolean clear) {
    if (clear) {
      this.clear();
    }
    this.setOwner(null);
  }
  
  protected String getLogTag() {
    return getTag() + "." + id;
  }
  
  protected Object getOwner() {
    return owners.get(id.get());
  }
  
  public ResultReceiver getResultReceiver() {
    return receiver;
  }
  
  protected abstract String getTag();
  
  public boolean isStarted(int action) {
    Set started = getStartedActions();
    return (started != null ? started.contains(Integer.valueOf(action)) : false);
  }
  
  protected abstract void onResult(int code, Bundle result);
  
  public void saveState(Bundle outState) {
    outState.putInt(this.getIdTag(), this.id.get());
  }
  
  /**
   * The set is static and keyed by id, so the mark outlives this instance until clearStarted or
   * detach(true).
   */
  public void setStarted(int action) {
    Set started = getStartedActions();
    if (started != null) {
      synchronized (lock) {
        started.add(Integer.valueOf(action));
      }
    }
  }
  
  public int startedCount() {
    Set started = getStartedActions();
    return (started != null ? started.size() : 0);
  }
  
  private ResultReceiver receiver;
  private AtomicInteger id;
  
  private static AtomicInteger currentId = new AtomicInteger(0);
  
  /**
   * Keyed by id: sets of started action codes, lists of Result, and owners.
   */
  private static SparseArray startedActions = null;
  private static SparseArray results = null;
  private static SparseArray owners = null;
  
  /**
   * Guards the static maps and the per-id lists and sets. Responder.Receiver uses it too.
   */
  static final Object lock = new Object();

  static class Receiver extends ResultReceiver
  {

      final Responder responder;

      public Receiver(Responder responder, Handler handler)
      {
          super(handler);
          this.responder = responder;
      }

      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData)
      {
          // A null list means the id was cleared by detach(true), so the result is dropped.
          List results = responder.getResults();
          if (results != null)
          {
              synchronized (Responder.lock)
              {
                  results.add(new Responder.Result(resultCode, resultData));
              }
              responder.deliverResults();
          }
      }
  }

  /**
   * Holds a result code and its bundle while it waits for delivery.
   */
  static class Result
  {

      public int code;
      public Bundle result;

      public Result(int resultCode, Bundle res)
      {
          code = resultCode;
          result = res;
      }
  }
}
