/*
 * Adds a request body entity and a check of the Expect header to HttpRequestBase, and gives each
 * clone its own entity field.
 */
package com.QuanoTra.MNStd;

public abstract class EntityEnclosingRequestBase extends HttpRequestBase implements ExpectContinueResponse {
    public HttpEntity entity;

    public EntityEnclosingRequestBase() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EntityEnclosingRequestBase clone = (EntityEnclosingRequestBase) super.clone();
        if (this.entity != null) {
            // super.clone copies only the entity reference, so it is replaced with the result of
            // MNStdUtils.reflectiveClone; a null entity stays null in the copy.
            clone.entity = MNStdUtils.reflectiveClone(this.entity);
        }

        return clone;
    }

    @Override
    public boolean expectContinue() {
        HttpHeader expect = this.getFirstHeader("Expect");
        // Only the first Expect header counts and case is ignored, so "100-Continue" gives true
        // and a missing header gives false.
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    @Override
    public HttpEntity getEntity() {
        return this.entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }
}
