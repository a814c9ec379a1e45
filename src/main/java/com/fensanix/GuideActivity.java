// Placeholder: completed by the [feedback] issue.
package com.fensanix;

public class GuideActivity extends HyActivityBase {
}
