/*
 * Plain data record of per-manufacturer settings components, with one list of candidates per
 * permission kind. ComponentInfo addresses a settings screen by package, class, action, category
 * or path. ParamType is a name-value parameter whose type defaults to String.
 */
package com.velrorix.lib.push.rom;

import java.util.List;

class ModelInfo {
    public String manufacturer;
    public List<ComponentInfo> autoStart;
    public List<ComponentInfo> commonPerm;
    public List<ComponentInfo> notification;
    public List<ComponentInfo> lockClean;
    public List<ComponentInfo> floatWindow;

    @Override
    public String toString() {
        return "ModelInfo{" +
                "manufacturer='" + manufacturer + '\'' +
                ", autoStart=" + autoStart +
                ", commomPerm=" + commonPerm +
                ", notification=" + notification +
                ", lockClean=" + lockClean +
                ", floatWindow=" + floatWindow +
                '}';
    }

    public static class ComponentInfo {
        public String packageName;
        public String className;
        public String actionName;
        public String category;
        public String setPath;
        public ParamType param;
        public List<ParamType> params;

        @Override
        public String toString() {
            // Leaves out param and params, so two components that differ only in their parameters
            // print the same.
            return "Info{" +
                    "packageName='" + packageName + '\'' +
                    ", clazzName='" + className + '\'' +
                    ", actionName='" + actionName + '\'' +
                    ", catagoty='" + category + '\'' +
                    ", setPath='" + setPath + '\'' +
                    '}';
        }
    }

    public static class ParamType {
        public String name;
        public String value;
        /**
         * Stays "String" unless it is overwritten after construction.
         */
        public String type = "String";
    }
}
