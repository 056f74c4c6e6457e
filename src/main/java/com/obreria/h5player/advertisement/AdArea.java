/*
 * Shows a rotating sequence of image and video ads by reusing one image view and one video view,
 * swapping in whichever one the current item needs. setModel starts two threads. ItemRotator
 * builds a ring of AdItem nodes from the model's dated ads and base sheets. On each pass it picks
 * the next node, sleeps for that node's length, and posts a message; the handler then loads the
 * file into the matching view on the thread that built the rotator. CycleTimer sleeps for the
 * model's cycle length and then replaces the rotator, so the queue and its date filter are rebuilt
 * and rotation restarts from the head. destroy stops both threads, releases both views and removes
 * them.
 */
package com.obreria.h5player.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obreria.h5player.ScreenCapturable;
import com.obreria.h5player.models.AdModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.util.FileUtils;

public final class AdArea extends RelativeLayout implements ScreenCapturable {
    private AdModel model;
    /**
     * The view shown now; changeItem compares it with the view an item needs to decide whether the
     * children must be swapped.
     */
    private AdPlayable current;
    /**
     * Time of the last pick in milliseconds. A value of 0 or less makes the rotator's next pass
     * play the queue head instead of advancing; stopRotation and destroy reset it to 0.
     */
    private long lastSwitchTime;
    private ItemRotator rotator;
    private CycleTimer cycleTimer;
    private AdImageView imageView;
    private AdVideo videoView;

    public AdArea(Context context) {
        super(context);
        this.lastSwitchTime = 0;
        this.rotator = null;
        this.cycleTimer = null;
        this.imageView = new AdImageView(this.getContext());
        this.videoView = new AdVideo(this.getContext());
    }

    @Override
    public final void destroy() {
        this.lastSwitchTime = 0;
        if(this.imageView != null) {
            this.imageView.release();
        }

        if(this.videoView != null) {
            this.videoView.release();
        }

        if(this.rotator != null) {
            this.rotator.stopRotation();
            this.rotator = null;
        }

        if(this.cycleTimer != null) {
            this.cycleTimer.stopTimer();
            this.cycleTimer = null;
        }

        this.removeAllViews();
    }

    /**
     * Arguments that are not an AdModel are ignored and leave any running threads untouched. The
     * area must already carry layout params, because their width and height are copied to both
     * child views so that each fills the area.
     */
    public final void setModel(Object model) {
        if(!(model instanceof AdModel)) {
            return;
        }

        this.model = ((AdModel)model);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        params.setMargins(0, 0, 0, 0);
        this.imageView.setLayoutParams(params);
        this.videoView.setLayoutParams(params);
        this.imageView.resizeToParent();
        // The old threads are stopped first so that only one rotator and one timer run against the
        // new model.
        if(this.rotator != null) {
            this.rotator.stopRotation();
            this.rotator = null;
        }

        if(this.cycleTimer != null) {
            this.cycleTimer.stopTimer();
            this.cycleTimer = null;
        }

        this.rotator = new ItemRotator(this);
        this.rotator.start();
        this.cycleTimer = new CycleTimer();
        this.cycleTimer.start();
    }

    @Override
    public final Bitmap screenshot() {
        Bitmap bitmap = this.getChildAt(0) != null ? ((AdPlayable)this.getChildAt(0)).screenshot() : null;
        return bitmap;
    }

    private final class ItemRotator extends Thread {
        private AdItem currentItem;
        private AdItem nextItem;
        private ViewGroup container;
        private AdQueue queue;
        /**
         * Stays true until a pass finds a model, so the queue is built on the first pass that sees
         * one and never again for this rotator.
         */
        private volatile boolean firstRun;
        private volatile boolean stopped;
        private Handler handler;

        ItemRotator(ViewGroup container) {
            super();
            this.stopped = false;
            new Date();
            this.currentItem = null;
            this.nextItem = null;
            this.container = null;
            this.queue = null;
            this.firstRun = true;
            // Handler() binds to the looper of the thread that constructs the rotator, so
            // changeItem runs there and can touch views; rotators are built in setModel and in
            // CycleTimer's handler.
            this.handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    if(msg.what == 0) {
                        ItemRotator.changeItem(ItemRotator.this);
                    }
                }
            };
            new Date();
            this.container = container;
        }

        /**
         * Handles message 0 on the handler's thread. It reads currentItem at that moment, so a
         * message that arrives after stopRotation finds null and does nothing. Type 2 selects the
         * image view, type 1 the video view, and any other type is skipped.
         */
        static void changeItem(ItemRotator who) {
            if(who.currentItem == null) {
                return;
            }

            Log.d("AdArea", "changeItem " + who.currentItem.url + " " + who.currentItem.length);
            int type = who.currentItem.type;
            AdArea area = who.outer();
            View view;
            AdPlayable playable;
            if(2 == type) {
                AdImageView image = area.imageView;
                view = image;
                playable = image;
            }
            else if(1 == type) {
                AdVideo video = area.videoView;
                view = video;
                playable = video;
            }
            else {
                view = null;
                playable = null;
            }

            if(view == null) {
                return;
            }

            area.getParent();
            // The file path joins the resolved ad_schedule directory, the area's tag and the
            // item's url, in that order, so the tag must be a String set before any item loads.
            String path = FileUtils.joinPath(FileUtils.resolvePath("/pure_app/ad_schedule"), ((String)who.container.getTag()), who.currentItem.url);
            // Children are swapped only when the item needs the other player; consecutive items of
            // the same type reuse the shown view and just load the new path.
            if(area.current != view) {
                if(area.current != null) {
                    area.current.release();
                }

                area.removeAllViews();
                area.addView(view);
            }

            area.current = playable;
            area.current.loadUrl(path);
            // setVolume must follow loadUrl, because loadUrl clears any pending volume. The
            // requested 100 is clamped by AdVideo to 1.0 and applied once playback starts.
            if((area.current instanceof AdVideo)) {
                ((AdVideo)area.current).setVolume(100f, 100f);
            }

        }

        /**
         * Interrupting wakes the thread from its sleep so the loop sees stopped. Zeroing
         * lastSwitchTime makes the next rotator start from its queue head.
         */
        public final synchronized void stopRotation() {
            this.stopped = true;
            this.currentItem = null;
            this.nextItem = null;
            this.queue = null;
            AdArea.this.lastSwitchTime = 0;
            this.interrupt();
        }

        @Override
        public final void run() {
            while(!this.stopped) {
                // The queue is built once per rotator. An ad counts if now is strictly between its
                // dates, or if both dates fall on today's calendar day.
                if(this.firstRun && AdArea.this.model != null) {
                    AdModel model = AdArea.this.model;
                    AdQueue newQueue = new AdQueue();
                    Date now = new Date();
                    DateFormat format = new SimpleDateFormat("yyyyMMdd");
                    for(AdModel.ItemMeta meta : model.getAds()) {
                        AdItem item = new AdItem(0);
                        item.url = meta.url;
                        item.type = meta.type;
                        item.length = meta.length;
                        // Example with now at noon today: an ad running from yesterday to tomorrow
                        // passes the first test. An ad running from 08:00 to 09:00 today fails it
                        // but passes the same-day test, so a same-day ad stays queued all day.
                        if((meta.beginDate.before(now)) && (meta.endDate.after(now))) {
                            newQueue.add(item);
                        } else if(format.format(meta.beginDate).equals(format.format(meta.endDate))) {
                            if(format.format(meta.beginDate).equals(format.format(now))) {
                                newQueue.add(item);
                            }
                        }
                    }

                    // Base sheets are queued without any date check.
                    for(AdModel.SheetsMeta meta : model.getBaseSheets()) {
                        AdItem item = new AdItem(0);
                        item.url = meta.url;
                        item.type = meta.type;
                        item.length = meta.length;
                        newQueue.add(item);
                    }

                    // close every chain into a ring; a single item is paired with a copy of itself
                    newQueue.tails.clear();
                    // AdQueue.add appends every item to one chain, so items holds at most one head
                    // and this loop closes a single ring; tails then holds its cursor.
                    int index = 0;
                    while(index < newQueue.items.size()) {
                        AdItem head = (AdItem)newQueue.items.get(index);
                        AdItem tail = head;
                        while(tail.next != null) {
                            tail = tail.next;
                        }

                        tail.next = head;
                        // Without the copy a lone item would point at itself, nextItem would
                        // always equal currentItem, and no message would follow the first.
                        // Alternating between the item and its copy reloads it after each length.
                        if(head == tail) {
                            head.next = head.copy();
                            head.next.next = head;
                        }

                        newQueue.tails.add(head);
                        ++index;
                    }

                    this.queue = newQueue;
                    this.firstRun = false;
                }

                this.nextItem = null;
                long sleepTime = Long.MAX_VALUE;
                // stopRotation may clear the field meanwhile; the pass works on the queue it read.
                AdQueue queue = this.queue;
                // With no model yet, or an empty queue, the pass picks nothing and retries after
                // 1000 ms.
                if(queue != null && queue.tails.size() > 0) {
                    AdItem first = (AdItem)queue.tails.get(0);
                    AdItem candidate = first.next;
                    while(true) {
                        // On a queue's first pick lastSwitchTime is 0, so the walk goes round the
                        // ring back to the cursor and plays the head; later picks take the
                        // cursor's successor. For the ring A, B, C the first pass steps B, C, A
                        // and plays A, then later passes play B, C, A and so on.
                        if(AdArea.this.lastSwitchTime <= 0) {
                            if(candidate != first) {
                                candidate = candidate.next;
                                continue;
                            }
                        }

                        this.nextItem = candidate;
                        // length is used directly as the sleep in milliseconds, so each item stays
                        // up for its length before the next pick.
                        sleepTime = this.nextItem.length;
                        // Storing the pick in tails[0] moves the cursor on for the next pass.
                        queue.tails.set(0, this.nextItem);
                        AdArea.this.lastSwitchTime = System.currentTimeMillis();
                        break;
                    }
                }

                if(sleepTime == Long.MAX_VALUE) {
                    sleepTime = 1000;
                }

                // Only a changed node triggers a load, and the view work is handed to the handler
                // instead of being done on this thread.
                if((this.nextItem != null) && (this.nextItem != this.currentItem)) {
                    this.currentItem = this.nextItem;
                    this.handler.sendEmptyMessage(0);
                }

                try {
                    Thread.sleep(sleepTime);
                }
                catch(InterruptedException e) {
                    // An interrupt from stopRotation lands here, and the loop then ends because
                    // stopped is already set.
                    e.printStackTrace();
                }
            }

        }

        private AdArea outer() {
            return AdArea.this;
        }
    }

    /**
     * Periodically replaces the rotator so the queue, including the ads' date filter, is rebuilt
     * against the current time.
     */
    private final class CycleTimer extends Thread {
        private Handler handler;
        private volatile boolean stopped;

        public CycleTimer() {
            super();
            this.stopped = false;
            new Date();
            this.handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    if(msg.what == 0) {
                        // Runs on the looper of the thread that built the timer. Any old rotator
                        // is stopped, which zeroes lastSwitchTime, before a fresh one starts from
                        // its queue head.
                        ItemRotator rotator = CycleTimer.this.outer().rotator;
                        AdArea area = CycleTimer.this.outer();
                        if(rotator != null) {
                            Log.d("AdArea", "CycleChangeThread");
                            area.rotator.stopRotation();
                            area.rotator = null;
                        }

                        area.rotator = area.new ItemRotator(area);
                        area.rotator.start();
                    }
                }
            };
            new Date();
        }

        public final synchronized void stopTimer() {
            this.stopped = true;
            this.interrupt();
        }

        @Override
        public final void run() {
            // While the model is null the sleep uses Long.MAX_VALUE and lasts until stopTimer
            // interrupts it.
            long cycleLength = Long.MAX_VALUE;
            while(!this.stopped) {
                try {
                    if(AdArea.this.model != null) {
                        cycleLength = AdArea.this.model.getCycleLength();
                    }

                    Thread.sleep(cycleLength);
                    this.handler.sendEmptyMessage(0);
                }
                catch(Exception e) {
                    // Catches the interrupt from stopTimer, and any other failure, so the loop can
                    // recheck stopped; a failed sleep skips that rebuild message.
                    e.printStackTrace();
                }
            }

        }

        final AdArea outer() {
            return AdArea.this;
        }
    }

    /**
     * While the queue is being built, items holds chain heads and tails holds the last node of the
     * chain. After the ring is closed, tails[0] is the node picked last.
     */
    private static final class AdQueue {
        ArrayList items;
        ArrayList tails;

        AdQueue() {
            this.items = new ArrayList();
            this.tails = new ArrayList();
        }

        /**
         * Links the item after the first tail and makes it the new tail; only an empty tails list
         * starts a new chain in items. Adding A, B and C gives items [A], the chain A, B, C, and
         * tails [C].
         */
        public final void add(AdItem item) {
            AdItem tail;
            Iterator iterator = this.tails.iterator();
            if(iterator.hasNext()) {
                tail = (AdItem)iterator.next();
            }
            else {
                tail = null;
            }

            if(tail == null) {
                this.items.add(item);
                this.tails.add(item);
                return;
            }

            tail.next = item;
            this.tails.remove(tail);
            this.tails.add(item);
        }
    }

    /**
     * One node of the play ring: url is relative to the area's ad folder, type selects the player
     * and length is the display time in milliseconds.
     */
    private static final class AdItem {
        public String url;
        public int type;
        public long length;
        public AdItem next;

        private AdItem() {
            super();
            this.url = "";
            this.type = 0;
            this.length = 5000;
            this.next = null;
        }

        /**
         * Copies the data but not next, so the caller links the copy into the ring itself.
         */
        public final AdItem copy() {
            AdItem item = new AdItem();
            item.url = this.url;
            item.type = this.type;
            item.length = this.length;
            return item;
        }

        /**
         * The argument is unused; this is the constructor the rotator calls.
         */
        AdItem(int ignored) {
            this();
        }
    }
}
