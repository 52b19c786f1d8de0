/*
 * Receives each outcome of a contact request: a SOAP fault, a success or a failure. Each outcome
 * is tagged with the ContactsType of the request that produced it.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

interface ContactLoadingListener<R> {

    void onSOAPFault(final Object fault, final ContactsType contactsType);

    void onSuccess(final R response, final ContactsType contactsType);

    void onFailure(final Throwable error, final String content, final ContactsType contactsType);

}
