package de.gardevo.pxc.catalog.ui.pager;

/**
 * Base of an endless pager: pages are identified by indicators of type T, and a subclass says
 * which indicator comes before and after the current one and how indicators map to strings.
 */
public abstract class InfinitePagerAdapter<T> {

    private T mCurrentIndicator;

    public InfinitePagerAdapter(T currentIndicator) {
        mCurrentIndicator = currentIndicator;
    }

    public T getCurrentIndicator() {
        return mCurrentIndicator;
    }

    public abstract T getNextIndicator();

    public abstract T getPreviousIndicator();

    public abstract String getStringRepresentation(T indicator);

    public abstract T convertToIndicator(String indicator);
}
