// Placeholder: completed by the [classes] issue.
package com.fensanix;

public class SearchUserActivity extends HyActivityBase {
}
