/*
 * Edits session filter criteria: a search keyword plus checkbox selections in six categories, all
 * held in one SessionFilterData. onCreateDialog builds that data, inflates the layout and calls
 * setTopPageContents, which shows the search field and a category list. Tapping a category
 * replaces the page with a detail list built by setDetailContentsAdapter, whose buttons get
 * listeners from getDetailContentsListener; the back key there redraws the top page in the same
 * container. Every page and listener shares mFilterData and mRootView, so onCreateDialog must run
 * first. dialogClose calls setAllToPreference on the data, posts a close action under
 * REQUEST_KEY_FILTER_RESULT and dismisses the dialog.
 */
package jp.co.prineza.myschedule.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import jp.co.prineza.micenavi.R
import jp.co.prineza.myschedule.adapter.SessionFilterAdapter
import jp.co.prineza.myschedule.common.Filter
import jp.co.prineza.myschedule.dto.SessionLegendDto
import jp.co.prineza.myschedule.model.SessionFilterData
import jp.co.prineza.myschedule.model.util.ResourceConverter

class FilterDialogFragment : DialogFragment() {

    /**
     * Created in onCreateDialog and read and written by every page and listener; it is lateinit,
     * so any method that touches it before onCreateDialog throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFilterData: SessionFilterData
    /**
     * Root of the inflated layout. The top page finds its views through it, while the detail page
     * uses dialog.findViewById, which searches the same content view once setContentView has run.
     */
    private lateinit var mRootView: View

    companion object {
        /**
         * FragmentResult設定用リクエスト
         *
         * レイアウト本体がクローズされた場合に使用
         */
        const val REQUEST_KEY_FILTER_RESULT: String = "filter_result"

        /** 各画面のDialogFragment Tag */
        const val TAG: String = "filter_dialog"

        /** 画面回転判定用Bundleキー */
        private const val KEY_IS_ROTATION = "isRotation"

        /** フラグメント遷移時のアクション設定用キー  */
        const val KEY_ACTION: String = "action"

        /** フラグメント遷移時のアクションバリュー(レイアウト本体クローズ) */
        const val ACTION_VALUE_CLOSE: String = "close"

        /** EMPTY */
        private const val EMPTY = ""
    }

    /** {@inheritDoc} */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 画面回転時は閉じる
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_ROTATION, false)) {
            // onSaveInstanceState always stores this flag as true, so any instance recreated from
            // saved state dismisses itself here; the method still builds and returns a dialog
            // because onCreateDialog must return one.
            dismiss()
        }

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Outside taps do not close the dialog; it closes only through the complete button, the
        // Enter key or the back key.
        dialog.setCanceledOnTouchOutside(false)

        mFilterData = SessionFilterData(requireContext())
        val keywordStr = resources.getStringArray(ResourceConverter.convertId(R.array.ja_filterbookmark))
        // The keyword array and the new SessionFilterData go to Filter.setupFilterData before any
        // view reads mFilterData, because every list below is built from it.
        Filter.setupFilterData(requireContext(), mFilterData, keywordStr)

        // フィルタ設定画面View取得
        mRootView = View.inflate(requireContext(), R.layout.filter_dialog_fragment_view, null)
        // The content view must be set here because setDetailPageContents later finds views
        // through dialog.findViewById rather than mRootView.
        dialog.setContentView(mRootView)

        val selectButton = mRootView.findViewById<Button>(R.id.completButton)
        // The button labels are set only once; setTopPageContents resets the title and listeners
        // but not these texts.
        selectButton?.setText(resources.getText(ResourceConverter.convertId(R.string.ja_filterSelect)))

        val clearButton = mRootView.findViewById<TextView>(R.id.filterClear)
        clearButton?.setText(resources.getText(ResourceConverter.convertId(R.string.ja_filterClear)))

        setTopPageContents()
        return dialog
    }

    /** {@inheritDoc} */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks every saved state so that onCreateDialog can tell a recreated instance from a
        // fresh one.
        outState.putBoolean(KEY_IS_ROTATION, true)
    }

    /**
     * フィルタ設定を保存し、結果を通知してダイアログを閉じる。
     */
    fun dialogClose() {
        // The filter data is stored before the result is posted, so a result listener that reads
        // the stored settings sees the new values.
        mFilterData.setAllToPreference()
        val bundle = Bundle()
        bundle.putString(KEY_ACTION, ACTION_VALUE_CLOSE)
        // The result goes to parentFragmentManager, so the listener must be registered there under
        // REQUEST_KEY_FILTER_RESULT. The bundle carries only KEY_ACTION = ACTION_VALUE_CLOSE, not
        // the filter values.
        parentFragmentManager.setFragmentResult(REQUEST_KEY_FILTER_RESULT, bundle)
        dialog?.dismiss()
    }

    /**
     * フィルタ設定画面のトップページの各要素を設定する。
     */
    fun setTopPageContents() {
        val filterTitleTextView = mRootView.findViewById<TextView>(R.id.filterCategoryTitle)
        // The title is set again on each call because setDetailPageContents replaces it with the
        // category name.
        filterTitleTextView?.text = resources.getText(ResourceConverter.convertId(R.string.ja_filterTitle))

        val completButton = mRootView.findViewById<Button>(R.id.completButton)
        // The listener is set again because the detail page replaces it with its own select
        // listener.
        completButton?.setOnClickListener { dialogClose() }

        // Made visible again because setDetailPageContents hides the search row.
        mRootView.findViewById<ConstraintLayout>(R.id.searchLayout)?.visibility = View.VISIBLE

        val searchText = mRootView.findViewById<EditText>(R.id.searchText)
        val cancelTextView = mRootView.findViewById<TextView>(R.id.editCancell)
        // Null when no activity is attached; every use below is null-safe, so the keyboard is
        // simply left alone then.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        if (searchText != null) {
            // Restores the stored keyword. The TextWatcher added below copies every edit back into
            // mFilterData.searchText, with a null Editable becoming EMPTY, and shows the cancel
            // mark only while text exists, so dialogClose saves whatever is typed without reading
            // the field.
            searchText.setText(mFilterData.searchText)
            searchText.hint = searchText.resources.getText(ResourceConverter.convertId(R.string.ja_filterSearchTextHint))
            // Only ACTION_DOWN of Enter is handled, so one press hides the keyboard and runs
            // dialogClose once. Returning true consumes the key; any other key returns false and
            // goes to the default handling.
            searchText.setOnKeyListener(object : View.OnKeyListener {
                /** {@inheritDoc} */
                override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
                    // キー入力イベントが発生した場合の処理 
                    if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enterキーが押された場合

                        // ソフトキーボードを非表示 
                        imm?.hideSoftInputFromWindow(view.windowToken, 0)

                        // フィルタ設定ダイアログを閉じる 
                        dialogClose()
                        return true
                    }
                    return false
                }
            })

            // フォーカス処理(Cancelボタンの表示、キーボードの表示/非表示)
            searchText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // On gaining focus, the cancel mark follows the same rule as the watcher: it
                    // is gone for an empty keyword and visible otherwise.
                    cancelTextView?.visibility = if (!mFilterData.hasSearchText()) View.GONE else View.VISIBLE
                } else {
                    imm?.hideSoftInputFromWindow(view?.windowToken, 0)
                }
            }

            // テキスト入力処理
            searchText.addTextChangedListener(object : TextWatcher {
                /** {@inheritDoc} */
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // 処理なし
                }

                /** {@inheritDoc} */
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 処理なし
                }

                /** {@inheritDoc} */
                override fun afterTextChanged(s: Editable?) {

                    // DTOを更新
                    mFilterData.searchText = s?.toString() ?: EMPTY

                    // Cancelボタンの表示
                    cancelTextView?.visibility = if (mFilterData.hasSearchText()) View.VISIBLE else View.GONE
                }
            })
        }

        if (cancelTextView != null) {
            cancelTextView.text = cancelTextView.resources.getText(ResourceConverter.convertId(R.string.ja_cancelCrossMark))
            // The initial visibility follows the stored keyword, so a dialog reopened with a saved
            // keyword shows the mark at once.
            cancelTextView.visibility = if (!mFilterData.hasSearchText()) View.GONE else View.VISIBLE
            // The click clears the text, which also empties mFilterData.searchText through the
            // watcher. It then hides the keyboard if the field has focus, otherwise requests
            // focus, and finally hides the mark.
            cancelTextView.setOnClickListener { view ->
                // 入力済みテキストをクリア
                searchText?.setText(EMPTY)

                // フォーカス処理
                if (null != searchText && searchText.isFocused) {
                    imm?.hideSoftInputFromWindow(view?.windowToken, 0)
                } else {
                    // When the field is not focused, focus is requested from touch so the user can
                    // type a new keyword straight away.
                    searchText?.requestFocusFromTouch()
                }

                // Cancelボタンを非表示化
                cancelTextView.visibility = View.GONE
            }
            // Runs on every layout pass. The field's right padding is the mark's width while the
            // mark is visible and 0 otherwise, so typed text does not run under the mark; for
            // example, a visible mark 48 px wide gives a right padding of 48, and a gone mark
            // gives 0.
            cancelTextView.viewTreeObserver.addOnGlobalLayoutListener {
                // キャンセルボタン(バツ)が表示されている場合、EditTextの右パディングをボタン幅に合わせる
                val rightMargin = if ((cancelTextView.visibility == View.VISIBLE)) cancelTextView.width else 0
                if (searchText != null) {
                    searchText.setPadding(
                            searchText.paddingLeft,
                            searchText.paddingTop,
                            rightMargin,
                            searchText.paddingBottom
                    )
                }
            }
        }

        // 指定したListViewのidに対して、リストを作成
        val listView = mRootView.findViewById<FrameLayout>(R.id.filterCategoryList)
        // A new ListView is created on every call and added to the filterCategoryList container;
        // its height wraps its rows.
        val addListView = ListView(requireContext())
        addListView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        // ListView内の表示項目を決定するAdapterの設定
        val adapter = SessionFilterAdapter(
                requireContext(),
                R.layout.filter_dialog_top_list_item,
                mFilterData
        )

        listView?.addView(addListView)

        // リストにAdapterを設定
        setCategoryListAdapter(addListView, adapter)
        addListView.divider = null

        // フィルタ設定クリアボタン押下時処理
        val filterClearButton = mRootView.findViewById<TextView>(R.id.filterClear)
        filterClearButton?.setOnClickListener { view ->


            // テキスト削除
            searchText?.setText(EMPTY)
            // The field is cleared first, which also fires the watcher; searchText is then
            // assigned directly as well.
            mFilterData.searchText = EMPTY


            // Boolean配列クリア
            val selectedArray = arrayOf<BooleanArray>(
                    mFilterData.selectedKeisikis,
                    mFilterData.selectedBunyas,
                    mFilterData.selectedOthers,
                    mFilterData.selectedBookmarks,
                    mFilterData.selectedGakkais,
                    mFilterData.selectedLegends
            )
            // Writes false into every element of the six selection arrays returned by mFilterData
            // and then calls notifyDataSetChanged, so the category rows redraw from the cleared
            // data.
            for (array in selectedArray) {
                for (i in array.indices) {
                    array[i] = false
                }
            }

            // Adapter更新=各Itemとチェックボックスの更新
            (addListView.adapter as SessionFilterAdapter).notifyDataSetChanged()
        }

        // ダイアログのキーイベント処理
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            /** {@inheritDoc} */
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
                // キー入力イベントが発生した場合の処理 
                if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACKキーが押された場合
                    this@FilterDialogFragment.dismiss()
                    // On the top page, back dismisses only the fragment. dialogClose is not
                    // called, so nothing is stored and no fragment result is posted.
                    return true
                }
                return false
            }
        })
    }

    /**
     * カテゴリーリストのAdapterを設定する。
     *
     * @param listView リストViewオブジェクト
     * @param adapter Adapterオブジェクト
     */
    private fun setCategoryListAdapter(listView: ListView, adapter: SessionFilterAdapter) {
        // A click clears this list's adapter and builds the detail page for the clicked position.
        listView.adapter = adapter

        // リストビューをクリックした際の処理を設定
        listView.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            // 画面を変更するためListViewをクリア
            listView.adapter = null

            // 内部画面を新しく作成
            setDetailPageContents(position)
        }
        // 最初に「形式」をチェックがされるようにする
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Single-choice mode with row 0 checked, so the first category appears selected when the
        // page opens.
        listView.setItemChecked(0, true)
    }

    /**
     * フィルタ設定各画面の要素を設定する。
     *
     * @param position FilterDialogTopListでクリックしたポジション
     */
    private fun setDetailPageContents(position: Int) {
        // The position indexes topDialogList, but the item's id, not the position, decides which
        // category branch runs in the helpers below.
        val selectedDto = mFilterData.topDialogList[position]
        val id = selectedDto.id

        // The width is fixed at the current decor width, or 0 if there is none, and the height
        // wraps content, so the dialog keeps its width while its list changes.
        dialog?.window?.setLayout(dialog?.window?.decorView?.width ?: 0, ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleTextView = dialog?.findViewById<TextView>(R.id.filterCategoryTitle)
        titleTextView?.text = selectedDto.getName()

        // The search row belongs only to the top page.
        mRootView.findViewById<ConstraintLayout>(R.id.searchLayout)?.visibility = View.GONE

        // リストをセット
        val detailContentsList = ListView(activity)
        // Multiple-choice mode lets each row toggle independently and keeps every row's state in
        // checkedItemPositions for the select listener.
        detailContentsList.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        detailContentsList.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )
        detailContentsList.divider = null
        // アダプタのセット
        setDetailContentsAdapter(id, detailContentsList)

        // リスナーを取得
        val pair = getDetailContentsListener(id, detailContentsList)
        val filterClearClickListener = pair.first
        // For an id outside 0..5 both listeners are null and no adapter is set, so the buttons
        // below lose their listeners and the list stays empty.
        val filterSelectListener = pair.second

        // 選択解除リスナーのセット
        val filterClearTextView = dialog?.findViewById<TextView>(R.id.filterClear)
        filterClearTextView?.setOnClickListener(filterClearClickListener)

        // 選択完了リスナーのセット
        val filterSelectButton = dialog?.findViewById<Button>(R.id.completButton)
        // Replaces the top page's listener, so on this page the complete button first copies the
        // checks into the category array and then closes.
        filterSelectButton?.setOnClickListener(filterSelectListener)

        // 内部画面用のリストを追加するためFrameLayoutを取得
        val detailContentsLayout = dialog?.findViewById<FrameLayout>(R.id.filterCategoryList)
        // The detail list is added to the same container that holds the top list.
        detailContentsLayout?.addView(detailContentsList)

        // 戻るボタンのキーイベント処理
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            /** {@inheritDoc} */
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
                // キー入力イベントが発生した場合の処理 
                if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACKキーが押された場合
                    detailContentsList.adapter = null
                    // その場で初期画面を新規描画する
                    setTopPageContents()
                    // Back clears the detail adapter and rebuilds the top page in place. It
                    // returns true so the dialog stays open, and setTopPageContents then installs
                    // its own back handler in place of this one.
                    return true
                }
                return false
            }
        })
    }

    /**
     * カテゴリごとの設定用Listに対してAdapterを設定する。
     *
     * @param id カテゴリID
     * @param detailContentsList 詳細Listのビューオブジェクト
     */
    private fun setDetailContentsAdapter(id: Int, detailContentsList: ListView) {
        val context = requireContext()
        val addListResource = R.layout.filter_dialog_detail_list_item
        // Ids 0 to 4 show a plain name list whose checks come from the matching selection array at
        // the same index; for example, id 1 shows bunyaNameList with selectedBunyas. Id 5 uses the
        // legend adapter.
        when (id) {
            0 -> {
                val formatArray = mFilterData.keisikiNameList
                detailContentsList.adapter = ArrayAdapter(context, addListResource, formatArray)
                editListView(detailContentsList, mFilterData.selectedKeisikis)
            }
            1 -> {
                val fieldArray = mFilterData.bunyaNameList
                detailContentsList.adapter = ArrayAdapter(context, addListResource, fieldArray)
                editListView(detailContentsList, mFilterData.selectedBunyas)
            }
            2 -> {
                val otherArray = mFilterData.otherNameList
                detailContentsList.adapter = ArrayAdapter(context, addListResource, otherArray)
                editListView(detailContentsList, mFilterData.selectedOthers)
            }
            3 -> {
                val bookmarkArray = mFilterData.bookmarkNameList
                detailContentsList.adapter = ArrayAdapter(context, addListResource, bookmarkArray)
                editListView(detailContentsList, mFilterData.selectedBookmarks)
            }
            4 -> {
                val gakkaiArray = mFilterData.gakkaiNameList
                detailContentsList.adapter = ArrayAdapter(context, addListResource, gakkaiArray)
                editListView(detailContentsList, mFilterData.selectedGakkais)
            }
            5 -> {
                for ((i, legendDto) in mFilterData.legendList.withIndex()) {
                    // Each legend DTO takes its flag from selectedLegends at the same index before
                    // the adapter draws, because legend rows draw their check from the DTO.
                    // selectedLegends must be at least as long as legendList, or this throws.
                    legendDto.hasSelected = mFilterData.selectedLegends[i]
                }
                val adapter = LegendArrayAdapter(context, R.layout.filter_dialog_detail_list_legend_item, mFilterData.legendList)
                detailContentsList.adapter = adapter
                // This also sets the ListView's own checked state, which is what the select
                // listener reads.
                editListView(detailContentsList, mFilterData.selectedLegends)

                // ListViewにアイテムをタップした際の処理を追加
                detailContentsList.onItemClickListener = OnItemClickListener { _, view, _, _ ->
                    val checkTextView = view?.findViewById<CheckedTextView>(R.id.checkText)
                    if (checkTextView != null) {
                        // Toggles only the row's drawn check; the ListView's multiple-choice
                        // state, which the select listener reads, is kept separately by the
                        // ListView.
                        checkTextView.isChecked = !checkTextView.isChecked
                    }
                }
            }
        }
    }

    /**
     * カテゴリごとの詳細リストのために、選択解除・選択完了ボタンクリック時のリスナーを取得する。
     *
     * @param id カテゴリID
     * @param detailContentsList 詳細リストのビューオブジェクト
     */
    private fun getDetailContentsListener(
            id: Int,
            detailContentsList: ListView
    ): Pair<View.OnClickListener?, View.OnClickListener?> {
        var filterClearClickListener: View.OnClickListener? = null
        var filterSelectListener: View.OnClickListener? = null
        // Takes the size of the selection array for the chosen category, so the clear listener
        // unchecks exactly that many positions.
        val listCount: Int
        when (id) {
            0 -> {
                listCount = mFilterData.selectedKeisikis.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedKeisikis, detailContentsList)
            }
            1 -> {
                listCount = mFilterData.selectedBunyas.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedBunyas, detailContentsList)
            }
            2 -> {
                listCount = mFilterData.selectedOthers.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedOthers, detailContentsList)
            }
            3 -> {
                listCount = mFilterData.selectedBookmarks.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedBookmarks, detailContentsList)
            }
            4 -> {
                listCount = mFilterData.selectedGakkais.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedGakkais, detailContentsList)
            }
            5 -> {
                listCount = mFilterData.selectedLegends.size
                filterClearClickListener = getFilterClearClickListener(listCount, detailContentsList)
                filterSelectListener = getFilterSelectListener(mFilterData.selectedLegends, detailContentsList)
            }
        }
        // Either value may be null; see setDetailPageContents for the effect.
        return Pair(filterClearClickListener, filterSelectListener)
    }

    /**
     * リストのアイテムを元にチェックの読み込み、反映を行う。
     *
     * @param listView リストビューオブジェクト
     * @param list 配列
     */
    private fun editListView(listView: ListView, list: BooleanArray) {
        for ((i, b) in list.withIndex()) {
            // Sets the row's checked state from list[i]; rows beyond the array's length are left
            // unchanged.
            listView.setItemChecked(i, b)
        }
    }

    /**
     * 内部画面の選択解除ボタンがクリックされた時のリスナーを生成する。
     *
     * @param listCount リスト内のアイテム数
     * @param listView リストビューオブジェクト
     * @return 選択解除ボタンがクリックされた時のリスナー
     */
    private fun getFilterClearClickListener(listCount: Int, listView: ListView): View.OnClickListener {
        return View.OnClickListener {
            for (i in 0 until listCount) {
                // Unchecks positions 0 until listCount, a count captured when the listener was
                // built.
                listView.setItemChecked(i, false)
            }

            // 凡例のアダプターに対して表示の切り替えが必要。
            if (listView.adapter is LegendArrayAdapter) {

                // 各凡例の選択状態を解除
                val count = listView.adapter.count
                // Legend rows draw their check from each DTO's hasSelected, so clearing only the
                // ListView state would leave them drawn as checked. Each DTO is therefore cleared
                // and the adapter is notified.
                for (i in 0 until count) {
                    (listView.adapter.getItem(i) as SessionLegendDto?)?.hasSelected = false
                }
                (listView.adapter as LegendArrayAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * 内部画面の選択完了ボタンがクリックされた時のリスナーを生成する。
     *
     * @param items 該当の画面で選択・非選択のチェック状況
     * @param listView リストビューオブジェクト
     * @return 選択完了ボタンがクリックされた時のリスナー
     */
    private fun getFilterSelectListener(items: BooleanArray, listView: ListView): View.OnClickListener {
        return View.OnClickListener {
            val checked = listView.checkedItemPositions
            val len = checked.size()
            for (i in 0 until len) {
                // checkedItemPositions is a sparse array read by key. Because editListView calls
                // setItemChecked for every index, it normally holds one entry per row; for three
                // rows with keys 0, 1 and 2, size is 3 and items[0..2] get the three states. The
                // arrays are updated before dialogClose stores them.
                items[i] = checked.get(i)
            }
            dialogClose()
        }
    }

    /**
     * Draws legend rows with an icon and a checkable text whose check comes from each
     * SessionLegendDto.
     */
    class LegendArrayAdapter(
            context: Context,
            private val mResource: Int,
            private val mLegendDtoList: List<SessionLegendDto>
    ) : ArrayAdapter<SessionLegendDto>(context, mResource, mLegendDtoList) {
        private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row when one is given; otherwise it inflates mResource without a
            // parent.
            val view = convertView ?: mInflater.inflate(mResource, null)
            val legendDto = mLegendDtoList[position]

            // アイコン
            val iconView = view.findViewById<ImageView>(androidx.loader.R.id.icon)
            // The row layout must give its ImageView the androidx.loader R.id.icon id; if the view
            // is not found, the row shows no icon.
            iconView?.setImageDrawable(legendDto.drawableIcon)

            // テキスト
            val text = view.findViewById<CheckedTextView>(R.id.checkText)
            if (text != null) {
                text.setText(legendDto.legendText)
                // The check comes from hasSelected rather than the ListView state, which is why
                // setDetailContentsAdapter and the clear listener update the DTOs.
                text.isChecked = legendDto.hasSelected
            }
            return view
        }
    }

}
