/*
 * Reads frame-rate ranges for a camera through four lazily loaded values built from
 * CameraFpsLoader with keys 0 to 3, and works out which high-speed fps ranges apply to a stream
 * setup. getHighSpeedRanges checks the requested sizes, gets the ranges for one size from
 * getHighSpeedRangesFor, then filters them. getHighSpeedRangesFor reads the stream configuration
 * map from the lazy provider and turns any failure into an empty list.
 */
package unnamed;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CameraFpsRanges {
    public static final Range<Integer> fpsRange = new Range<>(120, 120);
    public final CameraInfoSource camera;
    public final LazyValue fpsRangesLower;
    public final LazyValue fpsRangesHighSpeed;
    public final LazyValue fpsRangesProvider;
    public final LazyValue fpsRangesCache;

    public CameraFpsRanges(CameraInfoSource camera) {
        // Calls getClass only to throw NullPointerException early on a null camera.
        camera.getClass();
        this.camera = camera;
        fpsRangesLower = new LazyValue(new CameraFpsLoader(this, 0));
        fpsRangesHighSpeed = new LazyValue(new CameraFpsLoader(this, 1));
        fpsRangesProvider = new LazyValue(new CameraFpsLoader(this, 2));
        fpsRangesCache = new LazyValue(new CameraFpsLoader(this, 3));
    }

    // Keeps only the elements that every list contains.
    public static List intersectAll(List lists) {
        // With no lists there is nothing in common, so the shared empty list is returned instead
        // of a new one.
        if (lists.isEmpty()) {
            return EmptyListHolder.INSTANCE;
        }
        // Starts from a mutable copy of the first list, so retainAll never changes the caller's
        // lists.
        ArrayList result = CollectionUtils.toArrayList((Collection) CollectionUtils.first(lists));
        Iterator iterator = CollectionUtils.dropFirst(lists).iterator();
        while (iterator.hasNext()) {
            result.retainAll((List) iterator.next());
        }
        return result;
    }

    public final Range[] getHighSpeedRanges(List sizes) {
        int count = sizes.size();
        // Accepts only one or two sizes that are all equal. For example, [1920x1080, 1920x1080]
        // passes, while three sizes or two different sizes return null.
        if (1 <= count && count < 3 && CollectionUtils.toList(CollectionUtils.toSet(sizes)).size() == 1) {
            List ranges = getHighSpeedRangesFor((Size) sizes.get(0));
            // An empty result becomes null, so the caller gets null rather than an empty array.
            if (ranges.isEmpty()) {
                ranges = null;
            }
            if (ranges != null) {
                // With two streams only fixed ranges (lower == upper) are kept.
                if (sizes.size() == 2) {
                    ArrayList fixedRanges = new ArrayList<>();
                    Iterator iterator = ranges.iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        Range range = (Range) item;
                        if (ObjectsUtil.areEqual(range.getLower(), range.getUpper())) {
                            fixedRanges.add(item);
                        }
                    }
                    ranges = fixedRanges;
                }
                return (Range[]) ranges.toArray(new Range[0]);
            }
        }
        return null;
    }

    public final List getHighSpeedRangesFor(Size size) {
        Object ranges;
        try {
            StreamConfigHolder holder = (StreamConfigHolder) fpsRangesProvider.getValue();
            StreamConfigurationMap map = (StreamConfigurationMap) holder.streamConfig.value;
            if (map != null) {
                ranges = map.getHighSpeedVideoFpsRangesFor(size);
            } else {
                ranges = null;
            }
        } catch (Throwable e) {
            ranges = new FailureResult(e);
        }
        // A FailureResult from a thrown exception and a null map both end up as the empty list.
        Range[] result = (Range[]) (!(ranges instanceof FailureResult) ? ranges : null);
        // Passing the array through a set drops duplicate ranges.
        return result != null ? CollectionUtils.toList(ArrayUtils.toSet(result)) : EmptyListHolder.INSTANCE;
    }
}
