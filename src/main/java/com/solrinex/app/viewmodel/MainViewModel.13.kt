package com.solrinex.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.solrinex.app.model.AiAccuracy
import com.solrinex.app.model.AiPredictRecord
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.Draw
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.Jqs7Data
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.model.ModuleData
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.SqptData
import com.solrinex.app.model.StatsData
import com.solrinex.app.model.ZodiacStatsData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * AndroidViewModel holds the Application rather than an Activity. Its state outlives configuration
 * changes and does not keep a destroyed screen alive.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // --- 分段统计 ---
    private val _segmentStats = MutableStateFlow<List<SegmentStat>>(emptyList())
    /**
     * Each private mutable flow is exposed through a read-only StateFlow type, so only this class
     * writes through the underscored field.
     */
    val segmentStats: StateFlow<List<SegmentStat>> = _segmentStats

    private val _waveStats = MutableStateFlow<List<SegmentStat>>(emptyList())
    val waveStats: StateFlow<List<SegmentStat>> = _waveStats

    private val _zodiacStats = MutableStateFlow(ZodiacStatsData())
    val zodiacStats: StateFlow<ZodiacStatsData> = _zodiacStats

    // --- 状态 ---
    private val _latestDraw = MutableStateFlow(Draw())
    val latestDraw: StateFlow<Draw> = _latestDraw

    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    val allDraws: StateFlow<List<Draw>> = _allDraws

    private val _drawHistory = MutableStateFlow<List<com.solrinex.app.model.DrawHistoryItem>>(emptyList())
    val drawHistory: StateFlow<List<com.solrinex.app.model.DrawHistoryItem>> = _drawHistory

    private val _drawHistoryYear = MutableStateFlow(0)
    val drawHistoryYear: StateFlow<Int> = _drawHistoryYear

    private val _statsData = MutableStateFlow(StatsData())
    val statsData: StateFlow<StatsData> = _statsData

    private val _liuxiaoData = MutableStateFlow(ModuleData())
    val liuxiaoData: StateFlow<ModuleData> = _liuxiaoData

    private val _pingteData = MutableStateFlow(ModuleData())
    val pingteData: StateFlow<ModuleData> = _pingteData

    private val _szptData = MutableStateFlow(ModuleData())
    val szptData: StateFlow<ModuleData> = _szptData

    private val _sqbkData = MutableStateFlow(ModuleData())
    val sqbkData: StateFlow<ModuleData> = _sqbkData

    private val _laohuangliData = MutableStateFlow(LaohuangliData())
    val laohuangliData: StateFlow<LaohuangliData> = _laohuangliData

    private val _ssPingteData = MutableStateFlow(ModuleData())
    val ssPingteData: StateFlow<ModuleData> = _ssPingteData

    private val _ssSqbkData = MutableStateFlow(ModuleData())
    val ssSqbkData: StateFlow<ModuleData> = _ssSqbkData

    private val _ss24mData = MutableStateFlow(LaohuangliData())
    val ss24mData: StateFlow<LaohuangliData> = _ss24mData

    // 近期七肖/六肖
    private val _jqs7Data = MutableStateFlow(Jqs7Data())
    val jqs7Data: StateFlow<Jqs7Data> = _jqs7Data
    private val _jqs6Data = MutableStateFlow(Jqs6Data())
    val jqs6Data: StateFlow<Jqs6Data> = _jqs6Data
    private val _jqsSqptData = MutableStateFlow(SqptData())
    val jqsSqptData: StateFlow<SqptData> = _jqsSqptData
    // 提示状态三元组（整数 / 比率 / 标志）
    private val _jqsSqptAlert = MutableStateFlow(Triple(0, 0.0, false))
    val jqsSqptAlert: StateFlow<Triple<Int, Double, Boolean>> = _jqsSqptAlert

    // AI 分析数据
    private val _aiPredictData = MutableStateFlow(com.solrinex.app.model.AiPredictData())
    val aiPredictData: StateFlow<com.solrinex.app.model.AiPredictData> = _aiPredictData

    // 解析后的开奖数据
    private data class DrawParsed(
        val issue: Int,
        val numbers: List<Int>,
        val special: Int,
        val complete: Boolean,
        val drawDate: String,
        val simPhase: String = "idle",   // 模拟开奖阶段
    )

    /**
     * This is a plain var rather than a flow, so a change to it is not observed by any collector.
     */
    var segmentAlertShown = false
    /**
     * Only this class can assign the job, while callers can still read it, for example to check or
     * cancel it.
     */
    var bgCheckJob: kotlinx.coroutines.Job? = null
        private set

    // --- 收益弹窗 ---
    data class ProfitResult(val issue: Int, val totalBet: Double, val totalWin: Double, val netProfit: Double)
    /**
     * StateFlow drops a value equal to the current one, so this trigger only notifies collectors
     * when it is set to a different number than it holds now.
     */
    private val _betRefreshTrigger = MutableStateFlow(0)
    val betRefreshTrigger: StateFlow<Int> = _betRefreshTrigger

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage

    // 实时开奖
    private val _liveDraw = MutableStateFlow(LiveDrawResult())
    val liveDraw: StateFlow<LiveDrawResult> = _liveDraw

    private val _isLivePolling = MutableStateFlow(false)
    val isLivePolling: StateFlow<Boolean> = _isLivePolling

    // 模拟开奖阶段
    private val _simPhase = MutableStateFlow("idle")
    val simPhase: StateFlow<String> = _simPhase
    // 模拟模式
    private val _simMode = MutableStateFlow(false)
    val simMode: StateFlow<Boolean> = _simMode

    private val _specialArrived = MutableStateFlow(false)
    val specialArrived: StateFlow<Boolean> = _specialArrived

    private val _liveFinished = MutableStateFlow(false)
    val liveFinished: StateFlow<Boolean> = _liveFinished

    // 本期开奖完整结束
    private val _liveDrawCompleted = MutableStateFlow(false)
    val liveDrawCompleted: StateFlow<Boolean> = _liveDrawCompleted
    private val _justFinishedDraw = MutableStateFlow(false)
    val justFinishedDraw: StateFlow<Boolean> = _justFinishedDraw

    // 可见模块列表
    private val _visibleModules = MutableStateFlow<Set<String>>(emptySet())
    val visibleModules: StateFlow<Set<String>> = _visibleModules

    // 收益弹窗
    private val _profitPopup = MutableStateFlow<ProfitResult?>(null)
    val profitPopup: StateFlow<ProfitResult?> = _profitPopup

    // 待审核用户
    data class PendingApproval(val id: Int, val userId: Int, val username: String, val nickname: String?, val email: String?, val phone: String?, val createdAt: String?)
    private val _pendingApprovals = MutableStateFlow<List<PendingApproval>>(emptyList())
    val pendingApprovals: StateFlow<List<PendingApproval>> = _pendingApprovals

    private val _isLiveOnHome = MutableStateFlow(false)
    val isLiveOnHome: StateFlow<Boolean> = _isLiveOnHome

    // 排除期数
    private val _excludePeriods = MutableStateFlow(0)
    val excludePeriods: StateFlow<Int> = _excludePeriods

    // 测试模式开关
    private val _testModeEnabled = MutableStateFlow(true)
    val testModeEnabled: StateFlow<Boolean> = _testModeEnabled

    // 当前登录用户角色
    private val _userRole = MutableStateFlow("")
    val userRole: StateFlow<String> = _userRole

    // 通用刷新提示
    private val _refreshMessage = MutableStateFlow("")
    val refreshMessage: StateFlow<String> = _refreshMessage

    // AI预测状态
    private val _aiPredictState = MutableStateFlow(AiPredictState())
    val aiPredictState: StateFlow<AiPredictState> = _aiPredictState

    private val _aiAccuracy = MutableStateFlow<AiAccuracy?>(null)
    val aiAccuracy: StateFlow<AiAccuracy?> = _aiAccuracy

    private val _aiHistory = MutableStateFlow<List<AiPredictRecord>>(emptyList())
    val aiHistory: StateFlow<List<AiPredictRecord>> = _aiHistory

    companion object

}
