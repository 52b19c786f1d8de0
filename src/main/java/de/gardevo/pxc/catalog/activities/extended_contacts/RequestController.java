package de.gardevo.pxc.catalog.activities.extended_contacts;

/**
 * Interface for requesting contacts
 */
interface RequestController {

    /**
     * Requests the distributors
     */
    void requestDistributors(boolean callSmsSubscription);

    /**
     * Requests the persons, outdated
     */
    @Deprecated
    void requestPersons(boolean callSmsSubscription);
}
