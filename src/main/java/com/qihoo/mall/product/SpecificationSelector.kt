/*
 * Works out which specification values are selected, selectable or unavailable, given the offered
 * combinations. setData stores the spu list, the titled combinations and a starting combination
 * key, and builds indexes of available keys, all values and co-occurring values. It then picks a
 * default selection. After each setSelectedId, callers run refresh(), which records the choice
 * into currentSelection and rewrites statusMap: it uses per-combination marking for one spu and
 * link-and-intersection rules for several. getSpecificationItems, getSelectedNames and
 * getSelectedTitle only read statusMap and currentSelection, so they reflect the last refresh.
 */
package com.qihoo.mall.product

import com.qihoo.mall.data.product.SPUSpecification
import com.qihoo.mall.data.product.Specification

class SpecificationSelector {
    private var spuId: String? = null
    private var titles: Map<String, String>? = null
    private var combinations: Map<String, Map<String, String>>? = null
    /**
     * For each value, the other values that share at least one titled combination with it;
     * buildIndexes fills it, and refresh and refreshStatuses read it.
     */
    private val linkedValues = HashMap<String, Set<String>>()
    private var spus: List<SPUSpecification>? = null
    /**
     * Status per specification id, one of SELECTED, NON_SELECTED or NON_EXIST; an id that was
     * never written reads as null and shows as an empty status in getSpecificationItems.
     */
    private val statusMap = HashMap<String, String>()
    private var currentSelection: Map<String, String>? = null //选中的组合
    /**
     * Holds only combination keys that also have a title; isValidCombination treats any other key
     * as unavailable.
     */
    private val availableKeys = ArrayList<String>() //可选组合
    /**
     * Every value of every combination, titled or not, so markSelectedStatus can reset all of
     * them.
     */
    private val allValues: MutableSet<String> = HashSet() //所有可选规格
    private var selectedId: String = "" // 已选id
    /**
     * Rebuilt in each updateSelectable call; it holds the ids of spus that contain a SELECTED
     * value.
     */
    private val selectableIds: MutableSet<String> = HashSet() // 可选spuId

    /**
     * Pairs a specification with its display status; equals and hashCode cover both fields, so an
     * item's hash changes after setStatus.
     */
    class SpecificationItem(
        val specification: Specification,
        private var status: String
    ) {
        fun setStatus(status: String) {
            this.status = status
        }

        fun getStatus(): String {
            return status
        }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is SpecificationItem -> false
            !(specification == other.specification && status == other.status) -> false
            else -> true
        }

        override fun hashCode(): Int {
            var result = specification.hashCode()
            result = 31 * result + status.hashCode()
            return result
        }

        override fun toString(): String {
            return "SubItem(specification=$specification, status=$status)"
        }

    }

    companion object {
        /**
         * NO_SELECTED also serves as the empty result of findSpuId, getSelectedNames and
         * getSelectedTitle.
         */
        private const val SELECTED: String = "selected"
        private const val NON_SELECTED: String = "nonSelected"
        private const val NON_EXIST: String = "nonExist"
        private const val NO_SELECTED: String = ""
    }

    /**
     * Applies only with exactly two spus. In the spu holding selectedId, each other value becomes
     * NON_SELECTED if swapping it into the selection yields a titled combination, and NON_EXIST
     * otherwise. For example, with {color: red, size: M} and red clicked, blue is NON_SELECTED
     * when {blue, M} is titled, and green is NON_EXIST when {green, M} is not.
     */
    private fun markRelatedStatus(
        spus: List<SPUSpecification>,
        selection: Map<String, String>
    ) {
        if (spus.size != 2) return

        for (entry in selection.entries) {
            if (entry.value == selectedId) {
                val fromId = entry.key

                for (spu in spus) {
                    // 标记spus的可用性status
                    if (spu.id != fromId) continue

                    for (specification in spu.specifications) {
                        if (specification.id == selectedId) continue
                        if (isValidCombination(
                                selection,
                                specification.id
                            )
                        ) { // 标记此规格为未选中状态
                            statusMap[specification.id] = NON_SELECTED
                        } else {// 标记此规格为不可用状态
                            statusMap[specification.id] = NON_EXIST
                        }
                    }
                }
            }
        }
    }

    private fun updateSelectable(
        spus: List<SPUSpecification>,
        links: Set<String>
    ) {
        // 重新计算可选spuId
        selectableIds.clear()

        // 先把已选中的spuId移除
        val selectedSpuId = findSpuId(selectedId)
        if (!selectableIds.isNullOrEmpty() && selectableIds.contains(
                selectedSpuId
            )
        ) {
            selectableIds.remove(selectedSpuId)
        }

        // 找到可选的spuId
        if (statusMap[selectedId] == NON_EXIST) {
            // Runs only when the clicked value itself ended up NON_EXIST; it then collects every
            // spu that still holds a SELECTED value.
            for (spu in spus) {
                val spuId = spu.id
                var hasAvailable = false
                for (spec in spu.specifications) {
                    if (statusMap[spec.id] == SELECTED) {
                        hasAvailable = true
                    }
                }

                if (hasAvailable) {
                    selectableIds.add(spuId)
                }
            }
        }

        // selectableIds is cleared on entry, so this holds only after the branch above found two
        // or more such spus; the linked values and the clicked value's siblings are then reset to
        // NON_SELECTED.
        if (selectableIds.size > 1) {
            // 未选中的置灰
            for (id in links) {
                statusMap[id] = NON_SELECTED
            }
            // 匹配一致的置为可选
            for (spu in spus) {
                val spuId = spu.id

                if (spuId != findSpuId(selectedId)) continue
                // 同一spu中其它规格状态值转换
                for (specification in spu.specifications) {
                    if (specification.id == selectedId) continue
                    statusMap[specification.id] = NON_SELECTED
                }
            }
        }
    }

    /**
     * Single-spu path. Values in titled combinations become NON_SELECTED, or SELECTED for
     * selectedId, and values in untitled ones become NON_EXIST. A value shared by both kinds keeps
     * whichever status the map's iteration order writes last.
     */
    private fun updateStatusFromCombinations(combinations: Map<String, Map<String, String>>?) {
        if (null == combinations) return
        for (entry in combinations.entries) {
            if (availableKeys.contains(entry.key)) {
                for (subEntry in entry.value.entries) {
                    statusMap[subEntry.value] =
                        if (subEntry.value == selectedId) SELECTED else NON_SELECTED
                }
            } else {
                for (subEntry in entry.value.entries) {
                    statusMap[subEntry.value] = NON_EXIST
                }
            }
        }
    }

    /**
     * links is linkedValues[selectedId]. For each other selected value, the linked set is
     * intersected with that value's own links, which leaves the values that co-occur with both.
     * Example: with titled {red, M} and {red, L}, selection {color: red, size: M} and red clicked,
     * links is {M, L} and linkedValues[M] is {red}, so the intersection is empty. M stays
     * SELECTED, while L, which markSelectedStatus set to NON_EXIST, is rechecked by
     * isValidCombination and becomes NON_SELECTED because {red, L} is titled.
     */
    private fun refreshStatuses(
        selection: Map<String, String>,
        links: Set<String>
    ) {
        val selectedIds: MutableSet<String> = HashSet()

        for (sis in selection.keys) {
            // After retainAll, selectedIds is always a subset of links, so adding links back
            // restores the full set for each selection key.
            selectedIds.addAll(links) // 调整为全集

            if (selection[sis] != selectedId) {
                // 当前点击项相关联的其他项集合（去除同类）
                if (links.contains(selection[sis])) {
                    //已选过此组合
                    linkedValues[selection[sis]]?.let {
                        selectedIds.retainAll(
                            it
                        ) // 取交集
                    }

                    // 1.已选中项不用做累加处理
                    // 2.不可用项不用做累加处理
                    // 3.全集中剩下的项都表示不可选
                    for (spu in links) {
                        if (selectedIds.contains(spu)) {
                            if (selection.containsValue(spu)) {
                                statusMap[spu] =
                                    SELECTED
                            }else if(statusMap[spu]==null || statusMap[spu] ==NON_EXIST){
                                // 未标记或不可用状态保持不变
                            }else{
                                statusMap[spu] = NON_SELECTED
                            }
                        } else {
                            if (statusMap[spu] == null) {
                                statusMap[spu] = NON_EXIST
                            } else if (statusMap[spu] != SELECTED) { // 已选中项不用做累加处理
                                if (!isValidCombination(selection, spu)){ // 不可用状态
                                    statusMap[spu] = NON_EXIST
                                }else{
                                    statusMap[spu] = NON_SELECTED
                                }

                            }
                        }
                    }
                } else {
                    // A selected value that never co-occurs with selectedId is marked unavailable.
                    statusMap[selection[sis]!!] = NON_EXIST
                }
            }

            // 标记spus的可用性status
            spus?.forEach { spu->
               if (spu.id == findSpuId(selectedId)){
                   // Every value of the clicked spu that would form a titled combination and is
                   // not SELECTED becomes NON_SELECTED; this repeats once per selection key.
                   spu.specifications.forEach{ specification->
                       if (isValidCombination(selection, specification.id) && statusMap[specification.id]!= SELECTED){
                           statusMap[specification.id] = NON_SELECTED
                       }
                   }

               }
            }

        }
    }

    // 判断一个组合是否有效
    private fun isValidCombination(
        selection: Map<String, String>,
        newId: String
    ): Boolean {
        // Puts newId in place of the selection's value for newId's spu, adding it when that spu is
        // absent, and reports whether the result equals a titled combination. For example, {color:
        // red, size: M} with newId L gives {color: red, size: L}.
        val spuId = findSpuId(newId)
        val tempCombination = HashMap<String, String>()

        for ((key, value) in selection) {
            if (key == spuId) {
                tempCombination[key] = newId
            } else {
                tempCombination[key] = value
            }
        }

        if (!tempCombination.containsKey(findSpuId(newId))) {
            tempCombination[findSpuId(newId)] = newId
        }
        // findCombinationKey returns "" when nothing matches, and only a key in availableKeys
        // counts as valid.
        return availableKeys.contains(findCombinationKey(tempCombination))
    }

    // 找到某规格的所属的spuId
    private fun findSpuId(infoId: String): String {
        // Returns NO_SELECTED when spus is null or no spu lists infoId.
        var spuId: String = NO_SELECTED
        spus?.let { spus ->
            for (spu in spus) {
                for (specification in spu.specifications) {
                    if (specification.id == infoId) {
                        spuId = spu.id
                        // The break leaves only the inner loop, so if several spus list the same
                        // id, the last one wins.
                        break
                    }
                }
            }
        }
        return spuId
    }

    private fun findCombinationKey(combination: Map<String, String>): String {
        if (null == this.combinations) return ""
        // Compares whole maps, so a match needs the same spu ids and values with none extra; the
        // first equal key wins.
        for ((key, value) in combinations!!) {
            if (value == combination) {
                return key
            }
        }
        return ""
    }

    /**
     * Only appends, so setData clears availableKeys, allValues and linkedValues before each call.
     */
    private fun buildIndexes() {
        if (null != combinations) {
            for ((key, value) in combinations!!) {
                if (null != titles && titles!!.containsKey(key)) {
                    availableKeys.add(key)
                }

                for ((_, value1) in value) {
                    allValues.add(value1)
                }
            }
        }

        // Example: titled {color: red, size: M} and {color: red, size: L} give red → {M, L}, M →
        // {red} and L → {red}; a value found only in untitled combinations gets an empty set.
        for (value in allValues) {
            val relatedValues: MutableSet<String> = HashSet()
            for (key in availableKeys) {
                if (combinations?.containsKey(key) == true) {
                    val combination = combinations!![key]
                    if (combination?.containsValue(value) == true) {
                        val combinationValues: List<String> = ArrayList(
                            combination.values
                        )
                        for (linkedValue in combinationValues) {
                            if (linkedValue != value) {
                                relatedValues.add(linkedValue)
                            }
                        }
                    }
                }
            }
            linkedValues[value] = relatedValues
        }
    }

    /**
     * Starts from the combination stored under spuId. selectedId defaults to that combination's
     * first value in iteration order, and only if no id was set earlier. refresh(true) then skips
     * recordSelection, since currentSelection already holds that value.
     */
    private fun initSelection() {
        if (null != spuId) {
            currentSelection = combinations?.get(spuId)
            currentSelection?.let {
                for (entry in
                it.entries) {
                    if (selectedId.isEmpty()){
                        selectedId = entry.value
                    }
                }
            }
        }

        //默认选中第一项
        refresh(true)
    }

    /**
     * A null currentSelection is treated as an empty combination here.
     */
    private fun recordSelection() {//记录当前选中组合
        // If no spu lists selectedId, findSpuId gives NO_SELECTED and the id is stored under that
        // key.
        val spuId = findSpuId(selectedId)
        val temp = HashMap<String, String>()
        currentSelection?.let { temp.putAll(it) }
        // Example: {color: red, size: M} with selectedId L becomes {color: red, size: L},
        // overwriting that spu's old value.
        temp[spuId] = selectedId

        currentSelection = temp
    }

    private fun markSelectedStatus() {
        // Values outside allValues keep their old status; the multi-spu rules that follow reopen
        // choices from this baseline.
        for (infoId in allValues) { // 重置allValues里的状态值
            statusMap[infoId] =
                if (null != currentSelection && currentSelection!!.containsValue(infoId)) SELECTED else NON_EXIST
        }
    }

    /**
     * Walks spus in order, so names come out in spu order, each followed by a space, e.g. "Red M
     * ".
     */
    fun getSelectedNames(): String {
        if (null == spus) return NO_SELECTED

        val sb = StringBuffer()
        for (spu in spus!!) {
            for (specification in spu.specifications) {
                statusMap.forEach { entry ->
                    if (entry.key == specification.id && entry.value == SELECTED) {
                        sb.append(String.format("%s ", specification.name))
                    }
                }
            }
        }
        return sb.toString()
    }

    /**
     * Returns the title of the first combination equal to currentSelection, or NO_SELECTED when
     * there is none or it has no title.
     */
    fun getSelectedTitle(): String {
        var key = NO_SELECTED
        if (null != combinations) {
            for ((k, value) in combinations!!) {
                if (value == currentSelection){
                    key = k
                    break
                }
            }
        }
        return if (null != titles && titles!!.containsKey(key)) titles!![key]
            ?: NO_SELECTED else NO_SELECTED
    }

    fun getSpus(): List<SPUSpecification>? {
        return spus
    }

    /**
     * Values with no statusMap entry keep NO_SELECTED as their status. With exactly one spu,
     * NON_EXIST values are left out; with several, they are kept with that status.
     */
    fun getSpecificationItems(spu: SPUSpecification): MutableList<SpecificationItem> {
        val items = ArrayList<SpecificationItem>()
        spu.specifications.forEach {
            val item = SpecificationItem(it, NO_SELECTED)
            statusMap.forEach { entry ->
                if (entry.key == it.id) {
                    item.setStatus(entry.value)
                }
            }

            if ((item.getStatus() == NON_EXIST) && spus?.size == 1) {
                // 不可用状态不显示
            }else{
                items.add(item)
            }
        }
        return items
    }

    /**
     * Only stores the id; statuses change when refresh() records it. If set before setData, it
     * also stops initSelection from picking a default.
     */
    fun setSelectedId(id: String){
       selectedId = id
    }

    /**
     * statusMap, selectedId and selectableIds are not cleared here, so statuses from earlier data
     * remain until they are overwritten.
     */
    fun setData(
        spuId: String?,
        titles: Map<String, String>?,
        combinations: Map<String, Map<String, String>>?,
        spus: List<SPUSpecification>?
    ) {
        availableKeys.clear()
        allValues.clear()
        linkedValues.clear()

        this.spuId = spuId
        this.titles = titles
        this.combinations = combinations
        this.spus = spus

        buildIndexes()
        initSelection() //默认选中第一项组合
    }

    /**
     * With init false, selectedId is first written into currentSelection; initSelection passes
     * true.
     */
    fun refresh(init: Boolean = false){//初始化，记录当前选中Id，直接刷新状态
        if (!init){
            recordSelection()
        }

        // Zero or one spu takes the combination path, and two or more take the link path.
        val size = spus?.size ?: 0

        if (size > 1) { // 存在多个SPU时
            markSelectedStatus() // 更新状态值
        }

        // With no currentSelection, statuses stay as markSelectedStatus left them, or unchanged
        // for a single spu.
        currentSelection?.let {
            if (size > 1) { // 存在多个SPU值时走此方法
                // If selectedId has no entry in linkedValues, the multi-spu path does nothing
                // beyond markSelectedStatus.
                val links = linkedValues[selectedId]
                links?.let {link->
                    refreshStatuses(
                        currentSelection!!,
                        link
                    )
                    spus?.let { spus ->
                        updateSelectable(
                            spus,
                            link
                        )
                        markRelatedStatus(spus, currentSelection!!)
                    }
                }
            }else{ // 只有一个SPU值时走此方法
                updateStatusFromCombinations(combinations)
            }
        }
    }
}
