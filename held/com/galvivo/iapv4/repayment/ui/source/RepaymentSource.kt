/*
 * Holds repayment items across markets plus guide and inquiry text, and derives sortedList, a
 * display list that shows the first selected market's own items and every other market once as a
 * Require placeholder. sortedList is rebuilt only in init, mergeTo and setTo, so assigning
 * itemList or selectedMarketIds directly leaves it stale until one of those runs. Counts and
 * lookups read itemList.
 */
package com.galvivo.iapv4.repayment.ui.source

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState

class RepaymentSource(
    var selectedMarketIds: Set<Int> = emptySet(),
    var inquiryUrl: String = "",
    var csCode: String = "",
    var itemList: MutableList<RepaymentItem> = mutableListOf(),
    var guideTitle: String = "",
    var guideContent: String = "",
) {
    val sortedList: MutableList<RepaymentItem> = mutableListOf()

    init {
        sortData()
    }

    /**
     * Rebuilds sortedList. It first adds the items whose marketId equals the first selected id,
     * then adds one placeholder for each other market in order of first appearance. With selected
     * {2} and item markets [1, 2, 2, 3, 1], the result is [item 2, item 2, placeholder 1,
     * placeholder 3]. With no selection, firstOrNull gives null, nothing matches, and every market
     * gets a placeholder.
     */
    private fun sortData() {
        sortedList.clear()

        val dataMap = itemList.filter { it.marketId == selectedMarketIds.firstOrNull() }

        sortedList.addAll(dataMap)

        val marketIds = if (selectedMarketIds.isEmpty()) mutableSetOf<Int>() else mutableSetOf(selectedMarketIds.first())
        itemList.forEach { item ->
            // 선택된 마켓은 지급할 내역을 보여주고 선택되지 않은 마켓은 그린티 상태를 표시한다.
            if (!marketIds.contains(item.marketId)) {
                sortedList.add(
                    RepaymentItem(
                        0,
                        item.marketId,
                        item.marketName,
                        "",
                        "",
                        "",
                        "",
                        1,
                        RepaymentState.Require
                    )
                )
                marketIds.add(item.marketId)
            }
        }
    }

    /**
     * Matches by refundIndex and changes only the first match in each list; selected-market
     * entries in sortedList are the same objects as in itemList, so both updates may hit one
     * object.
     */
    fun changeItemState(item: RepaymentItem, changeState: RepaymentState) {
        itemList.find { it.refundIndex == item.refundIndex }?.state = changeState
        sortedList.find { it.refundIndex == item.refundIndex }?.state = changeState
    }

    fun getCompleteCount(): Int {
        return itemList.filter { it.state == RepaymentState.Complete }.size
    }

    fun getFullCount(): Int {
        return itemList.size
    }

    fun getItem(item: RepaymentItem?): RepaymentItem? {
        item?.let {
            for (element in itemList) {
                if (it == element) {
                    return element
                }
            }
        }
        return null
    }

    fun getMarketCount(): Int {
        // The comparator treats equal marketIds as duplicates, so this counts distinct markets:
        // markets [1, 2, 2, 3] give 3.
        return itemList.toSortedSet(compareBy<RepaymentItem> { it.marketId }).size
    }

    // 특정마켓에 남아있는 복구 건수
    fun getRemainCount(marketId: Int): Int {
        return itemList.filter { it.state != RepaymentState.Complete && it.marketId == marketId }.size
    }

    fun getRequireItem(pid: String): RepaymentItem? {
        // 선택된 마켓들에서 찾는다
        itemList.forEach {
            if (it.marketId in selectedMarketIds && pid == it.marketPid && it.state == RepaymentState.Require) {
                return it
            }
        }
        return null
    }

    fun isFullComplete(): Boolean {
        return itemList.all { it.state == RepaymentState.Complete }
    }

    /**
     * Keeps its own non-blank fields and fills the rest from source. Every own item missing from
     * source by refundIndex is marked Complete and appended to source.itemList. This object then
     * takes over that list by reference, so both objects share and mutate one list.
     */
    fun mergeTo(source: RepaymentSource) {

        if (selectedMarketIds.isEmpty()) selectedMarketIds = source.selectedMarketIds
        if (inquiryUrl.isBlank()) inquiryUrl = source.inquiryUrl
        if (csCode.isBlank()) csCode = source.csCode
        if (guideTitle.isBlank()) guideTitle = source.guideTitle
        if (guideContent.isBlank()) guideContent = source.guideContent

        itemList.forEach {
            val item = source.itemList.find { sourceItem -> it.refundIndex == sourceItem.refundIndex }
            if (item == null) {
                it.state = RepaymentState.Complete
                source.itemList.add(it)
            }
        }

        this.itemList = source.itemList

        sortData()
    }

    /**
     * Replaces every field with source's, sharing its item list instead of copying it, then
     * rebuilds sortedList.
     */
    fun setTo(source: RepaymentSource) {
        this.selectedMarketIds = source.selectedMarketIds
        this.inquiryUrl = source.inquiryUrl
        this.csCode = source.csCode
        this.itemList = source.itemList
        this.guideTitle = source.guideTitle
        this.guideContent = source.guideContent

        sortData()
    }
}
