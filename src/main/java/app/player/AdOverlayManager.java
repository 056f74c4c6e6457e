/*
 * Lays native ad views over the web page. For each ad area listed in the database it adds an
 * AdArea view at the area's rectangle and attaches the ad model, either from the cache or through
 * a background load. It then shrinks and shifts the web view to fill the screen space the areas
 * leave. The areas are projected onto one axis and merged into spans, and their total length is
 * taken from the web view's width or height. The static maps overlayViews and cachedModels are
 * shared between the manager and AdLoadTask, whose result arrives on the main thread.
 */
package app.player;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obreria.h5player.App;
import com.obreria.h5player.advertisement.AdArea;
import com.obreria.h5player.models.AdAreaModel;
import com.obreria.h5player.models.AdModel;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.AdvertisementService;
import com.obreria.h5player.xwalk.CusWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.FileUtils;

/**
 * 广告覆盖层管理器，使用广告覆盖层，实现网页广告区域覆盖
 *
 */
public final class AdOverlayManager {
    private static AdOverlayManager instance;
    /**
     * Maps area id to its overlay view in insertion order; AdLoadTask looks views up here to
     * attach late-loaded models.
     */
    private static LinkedHashMap<String, AdArea> overlayViews = new LinkedHashMap<>();
    /**
     * Not cleared by clearOverlays, so a later showOverlays can reuse loaded models without
     * reading the schedule file again.
     */
    private static LinkedHashMap<String, AdModel> cachedModels = new LinkedHashMap<>();
    /**
     * False only after showOverlays computed a zero web view width or height; the constructor and
     * clearOverlays set it back to true.
     */
    private boolean ready;

    private AdOverlayManager() {
        ready = true;
    }

    public synchronized static AdOverlayManager getInstance() {
        if (instance == null) {
            instance = new AdOverlayManager();
        }
        return instance;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * 清空广告覆盖层
     *
     * @param layout  界面布局
     * @param webView web 网页视图
     */
    public final void clearOverlays(FrameLayout layout, CusWebView webView) {
        if (overlayViews.isEmpty()) {
            return;
        }

        // The web view is paused while its layout is restored and resumed at the end.
        webView.onPause();

        // Restores the full-screen size with zero margins, undoing what showOverlays applied.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(layoutParams);

        AdArea view;
        // Each view is destroyed before it is removed from the layout.
        for (Object value : overlayViews.values()) {
            view = (AdArea) value;
            view.destroy();
            layout.removeView(view);
        }

        ready = true;
        overlayViews.clear();
        webView.onResume();
    }

    /**
     * 显示广告覆盖层
     *
     * @param context 上下文对象（activity）
     * @param layout  界面布局视图
     * @param webView 网络页面视图
     */
    public final void showOverlays(Context context, FrameLayout layout, CusWebView webView) {
        // Existing overlays are cleared first so the new set replaces them instead of stacking on
        // top.
        List<AdAreaModel> areas = DatabaseManager.instance().getService(AdvertisementService.class).list();
        if (!overlayViews.isEmpty()) {
            clearOverlays(layout, webView);
        }
        // With no areas, the method returns before pausing, so the web view stays as clearOverlays
        // left it.
        if (areas.isEmpty()) {
            return;
        }

        webView.onPause();

        Display display = ((WindowManager) App.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int screenHeight = size.y;
        int screenWidth = size.x;
        int left = 0;
        int top = 0;

        ArrayList<Span> spans = new ArrayList<>();
        // The axis is chosen from the first area only. If that area is at least screen height
        // tall, the areas are treated as columns and their x ranges are merged; otherwise their y
        // ranges are. Example: on a 1080-pixel-high screen, an area from y 0 to y 1080 selects x
        // ranges.
        boolean horizontalSpan = (areas.get(0).getEndY() - areas.get(0).getStartY()) >= screenHeight;

        for (AdAreaModel area : areas) {

            // 初始化广告展示容器
            AdArea adArea = new AdArea(context);
            // The 1x1 size is overwritten just below by the area's own width and height.
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(1, 1);
            adParams.width = area.getEndX() - area.getStartX();
            adParams.height = area.getEndY() - area.getStartY();
            // The left and top margins place the view's top-left corner at the area's start point.
            adParams.setMargins(area.getStartX(), area.getStartY(), 0, 0);
            adArea.setTag(area.getId());
            adArea.setLayoutParams(adParams);
            overlayViews.put(area.getId(), adArea);
            layout.addView(adArea);

            // 优先加载广告数据json（从缓存中或者本地计划文件中）
            if (cachedModels.get(area.getId()) != null) {
                // A cache miss starts a background read; the result is attached in onPostExecute
                // if the view is still registered.
                adArea.setModel(cachedModels.get(area.getId()));
            } else {
                // 从本地计划文件异步读取广告数据（json文本数据）
                fetchSchedule(area.getId());
            }

            // 遍历区域，给span start、end赋值
            Span span = new Span();
            if (horizontalSpan) {
                span.start = area.getStartX();
                span.end = area.getEndX();
            } else {
                span.start = area.getStartY();
                span.end = area.getEndY();
            }

            spans.add(span);
        }

        // Every pair is scanned, and after any merge the scan restarts from the first span, so it
        // ends only after a full pass finds no overlap. Example: [0,300], [500,700], [250,600]:
        // the first and third spans merge into [0,600], the scan restarts, that span merges with
        // [500,700] into [0,700], and one span is left. The while loop repeats only through
        // continue; otherwise it runs once and returns.
        mergeLoop:
        while (true) {
            for (int i = 0; i < spans.size(); ++i) {
                Span span = spans.get(i);
                boolean removedInThisLoop = false;

                for (int j = i + 1; j < spans.size(); ++j) {
                    Span nextSpan = spans.get(j);
                    // Merges whenever the spans overlap, bounds inclusive, also when one holds the
                    // other. Touching spans such as [0,300] and [300,500] become [0,500].
                    if (span.end < nextSpan.start || span.start > nextSpan.end) {
                        continue;
                    }
                    span.start = Math.min(span.start, nextSpan.start);
                    span.end = Math.max(span.end, nextSpan.end);
                    spans.remove(j);
                    removedInThisLoop = true;
                    break;
                }

                // 合并后从头重新检查
                if (removedInThisLoop) {
                    continue mergeLoop;
                }
            }

            // Sorting by start makes spans.get(0) the leftmost or topmost span.
            Collections.sort(spans, new SpanStartComparator());

            FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            int spanSize = 0;

            Iterator<Span> iterator = spans.iterator();
            while (iterator.hasNext()) {
                Span span = iterator.next();
                // spanSize is the summed length of the merged spans, so overlapping areas are
                // counted once.
                spanSize += span.end - span.start;
            }

            if (horizontalSpan) {
                webParams.height = screenHeight;
                webParams.width = screenWidth - spanSize;
                // A single span that does not start at 0 lies on the far side, so the web view
                // starts at 0. Otherwise the web view starts after the first span. Example at 1920
                // wide: span [1500,1920] gives width 1500 and left 0; spans [0,200] and
                // [1700,1920] give width 1500 and left 200.
                if (spans.size() == 1 && spans.get(0).start > 0) {
                    left = 0;
                } else {
                    left = spans.get(0).end;
                }
                top = 0;
            } else {
                webParams.height = screenHeight - spanSize;
                webParams.width = screenWidth;
                if (spans.size() == 1 && spans.get(0).start > 0) {
                    top = 0;
                } else {
                    top = spans.get(0).end;
                }
                left = 0;
            }

            // If the spans cover the whole axis, the size is zero; the layout is then left
            // unchanged and the web view stays paused.
            ready = (webParams.width != 0 && webParams.height != 0);
            if (ready) {
                webParams.setMargins(left, top, 0, 0);
                webView.setLayoutParams(webParams);
                webView.onResume();
            }
            return;
        }
    }

    /**
     * 读取本地保存的广告区域主数据
     * 使用AsyncTask异步任务在后台读取后，使用onPostExecute给广告区域视图赋值
     *
     * @param id 广告区域id
     */
    public static void fetchSchedule(String id) {
        new AdLoadTask().execute(new String[]{id});
    }

    /**
     * 广告区域覆盖起点终点坐标记录
     *
     */
    final static class Span {
        /**
         * Coordinates along the chosen axis; both ends count as inside when testing for overlap.
         */
        int start;
        int end;

        private Span() {
        }
    }

    /**
     * 从本地计划文件读取广告主数据model的异步任务
     *
     */
    final static class AdLoadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            // The cast holds because fetchSchedule passes a String array; only the first id is
            // used.
            String[] areaIds = (String[]) params;
            String filePath = FileUtils.joinPath(FileUtils.resolvePath("/pure_app/ad_schedule"), areaIds[0], "json", "schedule.json");
            // A missing schedule file yields null, which onPostExecute ignores.
            if (!new File(filePath).exists()) {
                return null;
            }
            String json = FileUtils.readText(filePath);
            return AdModel.parse(json);
        }

        @Override
        protected final void onPostExecute(Object result) {
            AdModel adModel = (AdModel) result;
            super.onPostExecute(adModel);
            if (adModel == null) return;

            String areaId = adModel.getAreaId();
            // The cached model is replaced only when it is absent or not equal to the freshly
            // parsed one.
            if (cachedModels.get(areaId) == null || !cachedModels.get(areaId).equals(adModel)) {
                cachedModels.put(areaId, adModel);
            }
            // The view may be gone if the overlays were cleared meanwhile; the model still stays
            // cached for the next showOverlays.
            AdArea adArea = overlayViews.get(areaId);
            if (adArea != null) {
                adArea.setModel(adModel);
            }
        }
    }
}
