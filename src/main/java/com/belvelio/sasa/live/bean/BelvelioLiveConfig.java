/*
 * Immutable pair of role and type values, built through one of two builders that fix the role at 1
 * or 2 and let the caller set the type. For example, new RoleTwoBuilder().type(3).build() yields
 * role 2 and type 3.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class BelvelioLiveConfig implements Serializable {

    private final int type;
    private final int role;


    /**
     * Copies both values once; any Builder subclass can be passed, and a type that was never set
     * stays 0.
     */
    public BelvelioLiveConfig(Builder builder){
        role = builder.role;
        type = builder.type;
    }

    public int getType() {
        return type;
    }

    public int getRole() {
        return role;
    }


    public static class RoleOneBuilder extends Builder {

        public RoleOneBuilder() {
            super();
            role = 1;
        }

        /**
         * Returns the abstract Builder type, which still exposes build(), so chaining works.
         */
        public Builder type(int type){
            this.type = type;
            return this;
        }

        @Override
        public BelvelioLiveConfig build() {
            return new BelvelioLiveConfig(this);
        }
    }
    public static class RoleTwoBuilder extends Builder {

        public RoleTwoBuilder() {
            super();
            role = 2;
        }

        public Builder type(int type){
            this.type = type;
            return this;
        }

        @Override
        public BelvelioLiveConfig build() {
            return new BelvelioLiveConfig(this);
        }
    }


    public abstract static class Builder {

        int type; // type
        int role; // role

        public Builder() {

        }

        public abstract BelvelioLiveConfig build();

    }
}
