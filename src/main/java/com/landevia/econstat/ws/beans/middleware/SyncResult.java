package com.landevia.econstat.ws.beans.middleware;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sync result that holds client-side blocs as bare descriptors and server-side blocs with their
 * content. The JSON key for the server list is singular.
 */
public class SyncResult {

    /**
     * List of client side boxes
     */
    @JsonProperty(value = "clientBlocs")
    private List<BlocDescriptor> clientBlocs;

    /**
     * List of server side boxes
     */
    @JsonProperty(value = "serverBloc")
    private List<BlocResult> serverBloc;

    /**
     * @return the clientBlocs
     */
    public final List<BlocDescriptor> getClientBlocs() {
        // Returns the stored list itself, not a copy, so a caller's changes show here.
        return clientBlocs;
    }

    /**
     * @param clientBlocs
     *            the clientBlocs to set
     */
    public final void setClientBlocs(List<BlocDescriptor> clientBlocs) {
        this.clientBlocs = clientBlocs;
    }

    /**
     * @return the serverBloc
     */
    public final List<BlocResult> getServerBloc() {
        return serverBloc;
    }

    /**
     * @param serverBloc
     *            the serverBloc to set
     */
    public final void setServerBloc(List<BlocResult> serverBloc) {
        this.serverBloc = serverBloc;
    }
}
