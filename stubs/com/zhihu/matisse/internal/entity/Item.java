// Stand-in for Matisse's internal Item (not served here): a media item offered to a Filter. The app only names
// the type in its Filter overrides; this stand-in hands picking to the system's picker, which never builds one.
package com.zhihu.matisse.internal.entity;

public class Item {
}
