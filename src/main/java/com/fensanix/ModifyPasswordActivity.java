// Placeholder: completed by the [account] issue.
package com.fensanix;

public class ModifyPasswordActivity extends HyActivityBase {
}
