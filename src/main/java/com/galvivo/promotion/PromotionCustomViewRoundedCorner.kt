package com.galvivo.promotion

/**
 * The banner's rounded frame: the same widget as the news screen's RoundedCornerView.
 */
typealias PromotionCustomViewRoundedCorner = com.galvivo.promotion.ui.RoundedCornerView
