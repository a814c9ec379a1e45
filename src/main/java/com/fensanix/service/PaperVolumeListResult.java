/*
 * Reply of RetrievePaperVolumes; each volume carries its papers.
 */
package com.fensanix.service;

import com.fensanix.entity.PaperVolume;

public class PaperVolumeListResult extends Result {
	private static final long serialVersionUID = 1L;
	public PaperVolume[] PaperVolumeList;
}
