/*
 * Shares one BehaviorSubject of order lists app-wide, replaying the latest list to new
 * subscribers.
 */
package com.tallevo.rho

import com.tallevo.rho.ui.Model.Order.Order
import io.reactivex.subjects.BehaviorSubject

class AccountManager {

    var orderListSubject = BehaviorSubject.create<List<Order>>()

    companion object {
        var sharedInstance = AccountManager()
    }
}
