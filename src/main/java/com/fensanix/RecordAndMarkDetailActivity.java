// Placeholder: completed by the [records] issue.
package com.fensanix;

public class RecordAndMarkDetailActivity extends HyActivityBase {
}
