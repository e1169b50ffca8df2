package androidx.databinding;

import android.view.View;

/**
 * Stands in for androidx.databinding.DataBinderMapper of the androidx.databinding runtime: maps a
 * layout id to the binding class that binds it. The program's own map is app.binding.DataBinderMapperImpl.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(Object bindingComponent, View view, int layoutId);
}
