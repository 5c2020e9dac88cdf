/*
 * Builds one unit of work over the chat database. For every DAO class registered by ChatDaoMaster,
 * it copies the shared config, gives the copy a fresh identity scope of the requested type, and
 * creates the DAO bound to this session. Each DAO is then registered under an entity class, so the
 * base session's generic entity methods can route an object to its DAO, and getters expose most of
 * the DAO instances directly. All fields are final and set once in the constructor, so getting a
 * different scope means calling ChatDaoMaster.newSession again.
 */
package com.zero.xbzx.greendao.gen;

import com.zero.xbzx.api.chat.model.IMDataSyncState;
import com.zero.xbzx.api.chat.model.UnSendMessageInfo;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.user.model.AoAuthentication;
import com.zero.xbzx.api.user.model.AoTeacherCertification;
import com.zero.xbzx.api.user.model.AvatarInfo;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.common.push.data.entity.PushMessageInfo;
import com.zero.xbzx.module.common.account.UserAccount;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChatDaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds the table metadata and this session's
     * own identity scope.
     */
    private final DaoConfig pushMessageInfoConfig;
    private final DaoConfig newMessageInfoConfig;
    private final DaoConfig aoStudentAppealConfig;
    private final DaoConfig picInfoConfig;
    private final DaoConfig aoGroupConfig;
    private final DaoConfig audioInfoConfig;
    private final DaoConfig payOrderConfig;
    private final DaoConfig videoInfoConfig;
    private final DaoConfig imDataSyncStateConfig;
    private final DaoConfig aoMessageConfig;
    private final DaoConfig unSendMessageInfoConfig;
    private final DaoConfig aoTeacherCertificationConfig;
    private final DaoConfig aoAuthenticationConfig;
    private final DaoConfig systemNotifyConfig;
    private final DaoConfig subjectAbilityConfig;
    private final DaoConfig avatarInfoConfig;

    /**
     * One DAO per table, each built from its own cloned config and this session.
     */
    private final PushMessageInfoDao pushMessageInfoDao;
    private final NewMessageInfoDao newMessageInfoDao;
    private final AoStudentAppealDao aoStudentAppealDao;
    private final PicInfoDao picInfoDao;
    private final AoGroupDao aoGroupDao;
    private final AudioInfoDao audioInfoDao;
    private final PayOrderDao payOrderDao;
    private final VideoInfoDao videoInfoDao;
    private final IMDataSyncStateDao imDataSyncStateDao;
    private final AoMessageDao aoMessageDao;
    private final UnSendMessageInfoDao unSendMessageInfoDao;
    private final AoTeacherCertificationDao aoTeacherCertificationDao;
    private final AoAuthenticationDao aoAuthenticationDao;
    private final SystemNotifyDao systemNotifyDao;
    private final SubjectAbilityDao subjectAbilityDao;
    private final AvatarInfoDao avatarInfoDao;

    public ChatDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db, which its transaction helpers such as runInTx run against.
        super(db);

        // The clone is needed because the map belongs to the master and is shared by every session
        // it creates; setting the identity scope on the shared config would make all sessions
        // share one entity cache. If the class was never registered in the master, get returns
        // null and this line throws a NullPointerException.
        pushMessageInfoConfig = daoConfigMap.get(PushMessageInfoDao.class).clone();
        // With IdentityScopeType.None no cache is created and every load builds a new entity
        // object; with Session the copy gets a key-to-entity cache that lives as long as this
        // session.
        pushMessageInfoConfig.initIdentityScope(type);

        newMessageInfoConfig = daoConfigMap.get(NewMessageInfoDao.class).clone();
        newMessageInfoConfig.initIdentityScope(type);

        aoStudentAppealConfig = daoConfigMap.get(AoStudentAppealDao.class).clone();
        aoStudentAppealConfig.initIdentityScope(type);

        picInfoConfig = daoConfigMap.get(PicInfoDao.class).clone();
        picInfoConfig.initIdentityScope(type);

        aoGroupConfig = daoConfigMap.get(AoGroupDao.class).clone();
        aoGroupConfig.initIdentityScope(type);

        audioInfoConfig = daoConfigMap.get(AudioInfoDao.class).clone();
        audioInfoConfig.initIdentityScope(type);

        payOrderConfig = daoConfigMap.get(PayOrderDao.class).clone();
        payOrderConfig.initIdentityScope(type);

        videoInfoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoConfig.initIdentityScope(type);

        imDataSyncStateConfig = daoConfigMap.get(IMDataSyncStateDao.class).clone();
        imDataSyncStateConfig.initIdentityScope(type);

        aoMessageConfig = daoConfigMap.get(AoMessageDao.class).clone();
        aoMessageConfig.initIdentityScope(type);

        unSendMessageInfoConfig = daoConfigMap.get(UnSendMessageInfoDao.class).clone();
        unSendMessageInfoConfig.initIdentityScope(type);

        aoTeacherCertificationConfig = daoConfigMap.get(AoTeacherCertificationDao.class).clone();
        aoTeacherCertificationConfig.initIdentityScope(type);

        aoAuthenticationConfig = daoConfigMap.get(AoAuthenticationDao.class).clone();
        aoAuthenticationConfig.initIdentityScope(type);

        systemNotifyConfig = daoConfigMap.get(SystemNotifyDao.class).clone();
        systemNotifyConfig.initIdentityScope(type);

        subjectAbilityConfig = daoConfigMap.get(SubjectAbilityDao.class).clone();
        subjectAbilityConfig.initIdentityScope(type);

        avatarInfoConfig = daoConfigMap.get(AvatarInfoDao.class).clone();
        avatarInfoConfig.initIdentityScope(type);

        // Each DAO receives the matching cloned config from above, so the two lists must stay
        // paired by class; handing a DAO another table's config would point it at the wrong table
        // and columns.
        pushMessageInfoDao = new PushMessageInfoDao(pushMessageInfoConfig, this);
        newMessageInfoDao = new NewMessageInfoDao(newMessageInfoConfig, this);
        aoStudentAppealDao = new AoStudentAppealDao(aoStudentAppealConfig, this);
        picInfoDao = new PicInfoDao(picInfoConfig, this);
        aoGroupDao = new AoGroupDao(aoGroupConfig, this);
        audioInfoDao = new AudioInfoDao(audioInfoConfig, this);
        payOrderDao = new PayOrderDao(payOrderConfig, this);
        videoInfoDao = new VideoInfoDao(videoInfoConfig, this);
        imDataSyncStateDao = new IMDataSyncStateDao(imDataSyncStateConfig, this);
        aoMessageDao = new AoMessageDao(aoMessageConfig, this);
        unSendMessageInfoDao = new UnSendMessageInfoDao(unSendMessageInfoConfig, this);
        aoTeacherCertificationDao = new AoTeacherCertificationDao(aoTeacherCertificationConfig, this);
        aoAuthenticationDao = new AoAuthenticationDao(aoAuthenticationConfig, this);
        systemNotifyDao = new SystemNotifyDao(systemNotifyConfig, this);
        subjectAbilityDao = new SubjectAbilityDao(subjectAbilityConfig, this);
        avatarInfoDao = new AvatarInfoDao(avatarInfoConfig, this);

        // registerDao maps an entity class to the DAO that handles it. The base session's insert,
        // update, delete and load methods look up the DAO by the runtime class of the object
        // passed in, so an entity whose class is not registered here cannot be saved through those
        // generic methods.
        registerDao(PushMessageInfo.class, pushMessageInfoDao);
        registerDao(UserAccount.class, newMessageInfoDao);
        registerDao(AoStudentAppeal.class, aoStudentAppealDao);
        registerDao(PicInfo.class, picInfoDao);
        registerDao(AoGroup.class, aoGroupDao);
        registerDao(AudioInfo.class, audioInfoDao);
        registerDao(PayOrder.class, payOrderDao);
        registerDao(VideoInfo.class, videoInfoDao);
        registerDao(IMDataSyncState.class, imDataSyncStateDao);
        registerDao(AoMessage.class, aoMessageDao);
        registerDao(UnSendMessageInfo.class, unSendMessageInfoDao);
        registerDao(AoTeacherCertification.class, aoTeacherCertificationDao);
        registerDao(AoAuthentication.class, aoAuthenticationDao);
        registerDao(SystemNotify.class, systemNotifyDao);
        registerDao(SubjectAbility.class, subjectAbilityDao);
        registerDao(AvatarInfo.class, avatarInfoDao);
    }
    
    /**
     * Returns the same DAO instance on every call for this session, so entities loaded through it
     * share this session's identity scope.
     */
    public PushMessageInfoDao getPushMessageInfoDao() {
        return pushMessageInfoDao;
    }

    public AoStudentAppealDao getAoStudentAppealDao() {
        return aoStudentAppealDao;
    }

    public AoGroupDao getAoGroupDao() {
        return aoGroupDao;
    }

    public PayOrderDao getPayOrderDao() {
        return payOrderDao;
    }

    public IMDataSyncStateDao getIMDataSyncStateDao() {
        return imDataSyncStateDao;
    }

    public AoMessageDao getAoMessageDao() {
        return aoMessageDao;
    }

    public UnSendMessageInfoDao getUnSendMessageInfoDao() {
        return unSendMessageInfoDao;
    }

    public AoTeacherCertificationDao getAoTeacherCertificationDao() {
        return aoTeacherCertificationDao;
    }

    public AoAuthenticationDao getAoAuthenticationDao() {
        return aoAuthenticationDao;
    }

    public SystemNotifyDao getSystemNotifyDao() {
        return systemNotifyDao;
    }

    public SubjectAbilityDao getSubjectAbilityDao() {
        return subjectAbilityDao;
    }

    /**
     * As with the other getters, no new DAO is built here; different sessions hand out different
     * AvatarInfoDao instances with separate caches.
     */
    public AvatarInfoDao getAvatarInfoDao() {
        return avatarInfoDao;
    }

}
