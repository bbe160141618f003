// Stand-in for the iknow android utils library (not served by the registry): a callback with a
// result and one extra value.
package iknow.android.utils.callback;

public interface SingleCallback<T, V> {

    void onSingleCallback(T t, V v);
}
