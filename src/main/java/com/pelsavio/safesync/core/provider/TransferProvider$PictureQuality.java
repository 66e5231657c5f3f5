package com.pelsavio.safesync.core.provider;

/**
 * Quality levels, listed from highest to lowest.
 */
public enum TransferProvider$PictureQuality
{

	Original,

	Medium,

	Low
}
