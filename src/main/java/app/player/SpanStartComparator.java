/*
 * Orders spans by ascending start, so the first span is the leftmost or topmost.
 */
package app.player;

import java.util.Comparator;

/**
 * 广告区域划重排序（按照广告区域起点坐标排序）
 *
 */
final class SpanStartComparator implements Comparator<AdOverlayManager.Span> {

    @Override
    public final int compare(AdOverlayManager.Span s1, AdOverlayManager.Span s2) {
        return s1.start - s2.start;
    }
}
