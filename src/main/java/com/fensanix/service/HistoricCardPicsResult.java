/*
 * Reply of HistoricCardPics: the user's earlier card pictures.
 */
package com.fensanix.service;

import com.fensanix.entity.CardPic;

public class HistoricCardPicsResult extends Result {
	private static final long serialVersionUID = 1L;
	/** newest first */
	public CardPic[] PicList;
}
