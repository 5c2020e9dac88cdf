/*
 * Holds the objects an invitation carries: a user, an evaluation, an answer group and a group.
 * toString lists all four, and toJson writes them with the shared Gson instance.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.api.chat.model.entities.AoAnswerGroup;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.entities.SysUser;
import com.zero.xbzx.api.chat.model.evaluation.Evaluation;
import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * No constructor sets the fields, so each part stays null until its setter runs or Gson fills it.
 */
public class Invitation {
    private SysUser sysUser;
    private Evaluation evaluation;
    private AoAnswerGroup aoAnswerGroup;
    private AoGroup aoGroup;

    public SysUser getSysUser() {
        return sysUser;
    }

    public void setSysUser(SysUser sysUser) {
        this.sysUser = sysUser;
    }


    public Evaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    public AoAnswerGroup getAoAnswerGroup() {
        return aoAnswerGroup;
    }

    public void setAoAnswerGroup(AoAnswerGroup aoAnswerGroup) {
        this.aoAnswerGroup = aoAnswerGroup;
    }

    public AoGroup getAoGroup() {
        return aoGroup;
    }

    public void setAoGroup(AoGroup aoGroup) {
        this.aoGroup = aoGroup;
    }

    @Override
    public String toString() {
        return "Invitation{" +
                "sysUser=" + sysUser +
                ", evaluation=" + evaluation +
                ", aoAnswerGroup=" + aoAnswerGroup +
                ", aoGroup=" + aoGroup +
                '}';
    }

    /**
     * Null parts are omitted from the output unless the shared Gson instance is configured to
     * serialize nulls.
     */
    public String toJson() {
        return GsonCreator.getGson().toJson(this);
    }
}
