/*
 * Groups event message types: some carry a payload such as a boss, room, action or boss list,
 * others are bare signals.
 */
package net.elmezo.pokemon.models

class Event {
    class ReceivedPush(val notification: Action)

    class SelectBoss(val selectedBoss: Boss)

    class FinishedRoom(val room: Room)

    class UpdateProfile

    class Verified

    class PurchasedMonthlySubscription

    class UpdateSubscribedBosses(val bosses: List<Boss>)

    class UpdateFilterBosses(val bosses: List<Boss>)

    class Logout

    class ReloadLobby
}
