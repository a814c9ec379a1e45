// Placeholder: completed by the [quickparse] issue.
package com.fensanix.album;

import com.fensanix.HyActivityBase;

public class AlbumItemAty extends HyActivityBase {
}
