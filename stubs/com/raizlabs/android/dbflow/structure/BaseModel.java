// Stand-in for DBFlow 4's BaseModel (DBFlow is not served here): a model that saves, updates,
// deletes and loads itself through its table's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    public boolean save() {
        return getModelAdapter().save(this);
    }

    public boolean update() {
        return getModelAdapter().update(this);
    }

    public boolean delete() {
        return getModelAdapter().delete(this);
    }

    public void load() {
        getModelAdapter().load(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
