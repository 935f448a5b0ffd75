/*
 * Produces a Bundle in one of three ways chosen by kind. Kind 0 delegates to ActivityStateSaver
 * for an activity, and kind 1 saves a SaveableRegistry. Any other kind writes a Counter's flows
 * and nested providers into its values, then bundles them.
 */
package unnamed;

import android.os.Bundle;

import dev.ralmevo.nextbox.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BundleProvider implements BundleSource {
    public final int kind;
    public final Object source;

    public BundleProvider(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Bundle toBundle() {
        int i = this.kind;
        Object obj = this.source;
        switch (i) {
            case 0:
                return ActivityStateSaver.saveState((MainActivity) obj);
            case 1:
                SaveableRegistry registry = (SaveableRegistry) obj;
                Map saved = registry.performSave();
                Bundle bundle = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) saved.entrySet()) {
                    String key = (String) entry.getKey();
                    List list = (List) entry.getValue();
                    // Each saved list becomes a parcelable array list under its key. An ArrayList
                    // is used as is; any other list is copied first.
                    bundle.putParcelableArrayList(key, list instanceof ArrayList ? (ArrayList) list : new ArrayList<>(list));
                }
                return bundle;
            default:
                Counter big = (Counter) obj;
                // Iterates a copy from MapUtils.toMap, not the live flows map, and stores each
                // flow's current value under its key.
                for (Map.Entry entry2 : (Set<Map.Entry>) MapUtils.toMap((LinkedHashMap) big.flows).entrySet()) {
                    big.set((String) entry2.getKey(), ((ValueFlow) (MutableValueFlow) entry2.getValue()).getValue());
                }
                for (Map.Entry entry3 : (Set<Map.Entry>) MapUtils.toMap((LinkedHashMap) big.providers).entrySet()) {
                    big.set((String) entry3.getKey(), ((BundleSource) entry3.getValue()).toBundle());
                }
                LinkedHashMap map = (LinkedHashMap) big.values;
                // The array is sized to the values map, so each entry fills one slot in map
                // iteration order; an empty map gives a zero-length array.
                KeyValue[] array = map.isEmpty() ? new KeyValue[0] : new KeyValue[map.size()];
                int i2 = 0;
                for (Map.Entry entry4 : (Set<Map.Entry>) map.entrySet()) {
                    String key2 = (String) entry4.getKey();
                    Object value = entry4.getValue();
                    array[i2] = new KeyValue(key2, value);
                    i2++;
                }
                // copyOf makes a same-length copy that is then spread into bundleOf.
                return BundleUtils.bundleOf(Arrays.copyOf(array, array.length));
        }
    }
}
