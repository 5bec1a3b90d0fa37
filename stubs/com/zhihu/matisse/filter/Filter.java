// Stand-in for Matisse's Filter (not served here): the shape of a rule that may reject picked items, as the app
// subclasses it. The system picker this stand-in hands over to cannot apply it, so SelectionCreator drops it.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);
}
