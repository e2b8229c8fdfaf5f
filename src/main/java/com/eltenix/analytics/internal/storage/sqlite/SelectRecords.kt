/*
 * Holds one row as a list of named SqlValue entries and turns it into a DbModel. getEventValue
 * reads a single column by name. modelCast picks a domain type from the table name and passes the
 * whole row to that type's init.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.domain.events.autoPurchases.AutoPurchasesMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionInfo
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMark
import com.eltenix.analytics.internal.storage.EventParam

/**
 * data keeps the row's column order. Because this is a data class, two rows are equal when these
 * lists are equal.
 */
internal data class SelectRecords(val data: List<EventParam>) {
    /**
     * Scans the list and returns the first entry whose name is exactly equal, so duplicates
     * resolve to the earliest entry and a missing name gives null.
     */
    fun getEventValue(name: String): SqlValue? = data.find { it.name == name }?.value

    /**
     * Each branch asks whether the known table name starts with tableName, so a shortened name
     * also matches, and the branches are tried from top to bottom. For example,
     * "abTestExperiments" stops at AbTestsExperiment. "abTestExperimentsState" fails that check,
     * because the shorter name cannot start with the longer one, and so reaches its own branch. A
     * name that matches no branch throws UnsupportedOperationException.
     */
    fun modelCast(tableName: String): DbModel = when {
        "projects".startsWith(tableName) -> Project.init(this)
        "users".startsWith(tableName) -> User.init(this)
        "deviceIdentifiers".startsWith(tableName) -> DeviceIdentifiers.init(this)
        "events".startsWith(tableName) -> EventObject.init(this)
        "reports".startsWith(tableName) -> Report.init(this)
        "currencyAccrualResources".startsWith(tableName) -> CurrencyAccrualResource.init(this)
        "levelResource".startsWith(tableName) -> LevelResource.init(this)
        "paymentMarks".startsWith(tableName) -> PaymentMark.init(this)
        "tutorialMarkEntry".startsWith(tableName) -> TutorialMark.init(this)
        "peopleCards".startsWith(tableName) -> PeopleCard.init(this)
        "sdkTools".startsWith(tableName) -> SdkTools.init(this)
        "elteNixUuid".startsWith(tableName) -> ElteNixUuid.init(this)
        "subscriptions".startsWith(tableName) -> SubscriptionInfo.init(this)
        "abTestProject".startsWith(tableName) -> AbTestsProject.init(this)
        "abTestExperiments".startsWith(tableName) -> AbTestsExperiment.init(this)
        "abTestExperimentsState".startsWith(tableName) -> AbTestsExperimentState.init(
            this
        )
        "autoPurchasesMarks".startsWith(tableName) -> AutoPurchasesMark.init(this)
        else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
    }
}
