/*
 * An image view that repeats its click while held. A long press starts a background thread that
 * sends a message every 50 ms to a handler, and the handler calls the click listener; lifting or
 * cancelling the touch stops the thread. setOnClickListener keeps the caller's listener behind an
 * internal one, so single taps and repeats reach the same listener.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ContinueClickImageView extends AppCompatImageView {
  private OnClickListener clickListener;
  private OnClickListener internalClickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      if (null != clickListener) {
        clickListener.onClick(v);
      }
    }
  };

  public ContinueClickImageView(Context context) {
    this(context, null);
  }

  public ContinueClickImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ContinueClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        if(null != clickListener) {
          // This keeps the parent from taking over the gesture, which would cancel the touch and
          // end the repeat.
          getParent().requestDisallowInterceptTouchEvent(true);
          startRepeat();
        }
        // Returning true consumes the long press, so releasing afterwards does not fire an extra
        // click.
        return true;
      }
    });
  }

  @Override public void setOnClickListener(OnClickListener l) {
    super.setOnClickListener(internalClickListener);
    clickListener = l;
  }

  /**
   * The handler is created while the view is constructed, so listener calls run on that thread's
   * Looper, not on RepeatThread.
   */
  private Handler repeatHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (null != clickListener) {
        clickListener.onClick(ContinueClickImageView.this);
      }
    }
  };

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      stopRepeat();
    }
    return super.onTouchEvent(event);
  }

  private void stopRepeat() {
    if (null != repeatThread) {
      repeatThread.requestStop();
    }
  }
  private void startRepeat() {
    if (null != repeatThread) {
      // Any earlier thread is stopped so that only one repeat runs at a time.
      repeatThread.requestStop();
    }
    repeatThread = new RepeatThread();
    repeatThread.start();
  }

  private RepeatThread repeatThread;
  class RepeatThread extends Thread {
    boolean stopped = false;
    public void requestStop() {
      stopped = true;
      interrupt();
    }
    @Override public void run() {
      super.run();
      for(int iLoop = 0 ; iLoop < Integer.MAX_VALUE ; iLoop ++ ) {
        // A click is sent before each 50 ms sleep, so about 20 clicks arrive for each second the
        // press is held.
        Message msg = repeatHandler.obtainMessage();
        msg.sendToTarget();
        try {
          sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        }
        if(stopped) break;
      }
    }

  }
}
