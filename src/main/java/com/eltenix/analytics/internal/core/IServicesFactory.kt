/*
 * Exposes ten services as read-only interface-typed properties. ServicesFactory implements it and
 * overrides some of them with concrete types, such as UserService, so code that holds only this
 * type reaches those services through their interfaces.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.ITaskService
import com.eltenix.analytics.internal.services.IUserConfigService
import com.eltenix.analytics.internal.services.IUserService

/**
 * The services that the A/B module reads.
 */
internal interface IServicesFactory {
    val abTestConfigService: IAbTestConfigService
    val abTestRemoteConfigService: IAbTestRemoteConfigService
    val involvedExperimentsService: IInvolvedExperimentsService
    val suitableExperimentsService: ISuitableExperimentsService
    val userConfigService: IUserConfigService
    val taskService: ITaskService
    val reportService: IReportService
    /**
     * Here this is IUserService, while ServicesFactory declares it as UserService for its own
     * callers.
     */
    val userService: IUserService
    val projectService: IProjectService
    val peopleService: IPeopleService
}
