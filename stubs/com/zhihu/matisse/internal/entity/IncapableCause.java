// Stand-in for Matisse's IncapableCause (not served here): why a Filter rejects an Item (null = accepted).
// The app's filters always return null.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
}
