package com.ralrorel.browse.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.ui.base.BaseRalrorelFragment;
import com.ralrorel.acronistrueimage.ui.confirm.ConfirmPasswordFragment;
import com.ralrorel.acronistrueimage.ui.password.PasswordFragment;
import com.ralrorel.adapters.ArchivesBrowseAdapter;
import com.ralrorel.adapters.IRalrorelAdapterObserver;
import com.ralrorel.adapters.items.BrowseContainer;
import com.ralrorel.adapters.items.DesktopArchiveItem;
import com.ralrorel.adapters.items.GroupType;
import com.ralrorel.adapters.items.MobileArchiveItem;
import com.ralrorel.backup.BackupHost;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.browse.tasks.ArchiveBrowseAsyncTask;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.custom.view.ListDividerDecoration;
import com.ralrorel.custom.view.ProgressDialogFactory;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDesktopCloudBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.exceptions.NativeInvalidCredentialsException;
import com.ralrorel.listeners.FragmentEventListener;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;
import com.ralrorel.utils.UIHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Фрагмент для отображения архивов.
 */
public class ArchiveBrowserFragment extends BaseRalrorelFragment implements BaseBrowseAsyncResponse<BrowseContainer> {
	/**
	 * Each value is the number of finishBrowse calls expected before the refresh indicator is
	 * hidden.
	 */
	private static final int TASK_COUNT_MOBILE = 1; //асинхронных задач на Mobile
	private static final int TASK_COUNT_MOBILE_DESKTOP = 2; //асинхронных задач на Mobile и Desktop
	//асинхронных задач на Mobile, Desktop и Machines
	private static final int TASK_COUNT_MOBILE_DESKTOP_MACHINES = 3;
	static final String LOG_TAG = ArchiveBrowserFragment.class.getName();
	ArchivesBrowseAdapter mArchivesBrowseAdapter;
	@Inject
	BackupHost mEngineServiceHelper;
	SwipeRefreshLayout mSwipeRefreshLayout;
	private AndroidCloudBrowser mCloudBrowser;
	private ArchiveBrowseAsyncTask mArchiveBrowseAsyncTask;
	private AndroidDesktopCloudBrowser mDesktopCloudBrowser;
	private IReceiverArchiveBrowserImpl mReceiverArchiveBrowser;
	private IReceiverMachineItemImpl mReceiverMachineItem;
	private IAmItem mSelectedArchive;
	private RecyclerView mRecyclerView;
	private View mListFooter;
	private View mEmptyView;
	/**
	 * Интерфейс для общения с активити по внутренней логике приложения.
	 */
	private FragmentEventListener mFragmentListener;
	private CharSequence mToolbarTitle;
	private FragmentManager.OnBackStackChangedListener mBackStackListener;
	private long mStartTime; //время старта, для логов
	/**
	 * Общее количество задач, после завершения которых скрывается индикатор обновления.
	 */
	private int mTaskFullCount;
	//количество завершенных асинхронных задач на момент вызова finishBrowse()
	private final AtomicInteger mFinishedTaskCounter = new AtomicInteger();

	/**
	 * The browser travels in the arguments and is read back in onActivityCreated. onDestroy calls
	 * cancel() on it without a null check, so it must not be null.
	 */
	public static ArchiveBrowserFragment newInstance(AndroidCloudBrowser cloudBrowser) {
		ArchiveBrowserFragment fragment = new ArchiveBrowserFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("cloud_browser", cloudBrowser);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs here, before onViewCreated reads mEngineServiceHelper.
		AppContextHolder.getComponent().inject(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		LogUtils.d(LOG_TAG, "--------------------------------------------- onAttach");

		try {
			// The host must implement FragmentEventListener. Its title is captured so it can be
			// restored when this fragment is shown again.
			mFragmentListener = (FragmentEventListener) context;
			if (context instanceof FragmentActivity) {
				mToolbarTitle = ((FragmentActivity) context).getTitle();
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement FragmentEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_archive_browser, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			// Order matters: running tasks stop first, then the old archives release their
			// browsers, and only then is the list cleared and reloaded.
			cancelTasks();
			disposeArchiveAdapter();
			clearArchiveAdapter(); //сброс адаптера
			mEmptyView.setVisibility(View.GONE);
			executeLoading(); // загрузка данных; finishBrowse hides the indicator once all tasks end
		});

		mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), ListDividerDecoration.VERTICAL));
		// The adapter is created once per fragment instance and reused when the view is recreated.
		if (mArchivesBrowseAdapter == null) {
			mArchivesBrowseAdapter = new ArchivesBrowseAdapter(getContext(), (clickKind, item) -> {
				BrowseContainer containerForBrowse = (BrowseContainer) item;
				IAmItem archive = containerForBrowse.getArchive();
				// Containers without an archive are placeholders for groups that are still
				// loading.
				if (archive == null) {
					//пока неизвестны архивы, ничего не делаем
					return;
				}
				switch (clickKind) {
					case 0: // нажатие на архив
						if (!containerForBrowse.isLoaded()) { //Пока грузится
							return;
						}
						mSelectedArchive = archive; //Выбранный архив
						// Password-protected archives open only after PasswordFragment accepts a
						// password.
						if (mSelectedArchive.isPasswordRequired(true)) {
							usePassword(containerForBrowse);
						} else {
							AppStartUtils.startDeviceBrowse(getActivity(), mSelectedArchive);
						}
						break;
					case 1: // нажатие на пункт меню
						// The confirmation is offered only for deletable archives. deleteArchive
						// checks this again.
						if (archive.allowToDelete()) {
							new AlertDialog.Builder(getContext())
									.setMessage(R.string.delete_archive_question)
									.setPositiveButton(R.string.delete_button, (dialog, which) -> deleteArchive(containerForBrowse))
									.setNegativeButton(R.string.cancel_button, null)
									.show();
						}
						break;
				}
			});
			mArchivesBrowseAdapter.setObserver(new IRalrorelAdapterObserver<ArchivesBrowseAdapter>() {
				@Override
				public void onCountChanged(ArchivesBrowseAdapter adapter) {
					showRecyclerView(adapter.getItemCount() != 0);
				}
			});
		}

		mRecyclerView.setAdapter(mArchivesBrowseAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// обновление свайпом доступно только в начале списка
				mSwipeRefreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
			}
		});
		mListFooter = view.findViewById(R.id.listFooter);
		mEmptyView = view.findViewById(R.id.emptyView);
		mEmptyView.findViewById(R.id.createBackupButton).setOnClickListener(v -> mFragmentListener.onCreateBackupClick());
		((ImageView) view.findViewById(R.id.emptyImageView)).setImageResource(ServiceHelper.isLocalLogin(mEngineServiceHelper) ?
				R.drawable.ic_illustrations_back_up_first_local : R.drawable.ic_illustrations_back_up_first_ref);
		// The empty view stays visible until onActivityCreated switches to the list.
		showRecyclerView(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d(LOG_TAG, "--------------------------------------------- onActivityCreated");

		//возвращаемся на прошлый фрагмент и не сбрасываем toolbar
		if (mToolbarTitle != null) {
			getActivity().setTitle(mToolbarTitle);
		}
		// The swipe stays disabled until the scroll listener finds the list at its top.
		mCloudBrowser = (AndroidCloudBrowser) getArguments().getSerializable("cloud_browser");
		mSwipeRefreshLayout.setEnabled(false);
		// The list, with its loading groups, is shown instead of the empty view while the first
		// load runs.
		showRecyclerView(true);
		disposeArchiveAdapter();
		clearArchiveAdapter(); //сброс адаптера
		executeLoading();
		// Removed again in onDestroyView, so a recreated view adds no second listener.
		getFragmentManager().addOnBackStackChangedListener(mBackStackListener = () -> {
			FragmentManager fragmentManager = getFragmentManager();
			// Once the back stack is empty this fragment is on top again, so its title is put
			// back.
			if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0) {
				if (mToolbarTitle != null) {
					// возврашаемся на прошлый фрагмент и не сбрасываем toolbar
					getActivity().setTitle(mToolbarTitle);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
		// Cancelling here keeps late results from touching views that no longer exist. The
		// callbacks also drop results while the fragment is hidden.
		cancelTasks();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCloudBrowser.cancel();
		disposeArchiveAdapter();
	}

	/**
	 * Необходимо запустить асинхронные задачи на Mobile и Machines.
	 */
	private void executeLoading() {
		mStartTime = System.currentTimeMillis();
		// The counter is reset for each load. A local login waits for 1 finish, any other login
		// waits for 3.
		mFinishedTaskCounter.set(0);
		boolean isMobileLogin = ServiceHelper.isLocalLogin(mEngineServiceHelper);
		mTaskFullCount = isMobileLogin ? TASK_COUNT_MOBILE : TASK_COUNT_MOBILE_DESKTOP_MACHINES;
		//пока данных у группы нет, отображаем undefined-progress
		mArchivesBrowseAdapter.startGroup(GroupType.MOBILE);

		// The Mobile browse always runs. The Desktop browse, with its two receivers, runs only for
		// a non-local login.
		executeMobileBrowse(); // запускаем команду на Mobile
		if (!isMobileLogin) {
			//пока данных у группы нет, отображаем undefined-progress
			mArchivesBrowseAdapter.startGroup(GroupType.DESKTOP);
			executeDesktopBrowse(); // запускаем команду на Desktop & Machines
		}
	}

	/**
	 * Запустить асинхронную задачу на Mobile.
	 */
	private void executeMobileBrowse() {
		LogUtils.i(LOG_TAG, "executeMobileBrowse");
		mArchiveBrowseAsyncTask = new ArchiveBrowseAsyncTask(this, mEngineServiceHelper);
		mArchiveBrowseAsyncTask.Execute(mCloudBrowser);
	}

	/**
	 * Запустить асинхронную задачу на Desktop.
	 */
	private void executeDesktopBrowse() {
		LogUtils.i(LOG_TAG, "executeDesktopBrowse");
		//DesktopBrowse, который умеет возвращать список бэкапов и удаленных машин
		mDesktopCloudBrowser = mCloudBrowser.getAndroidDesktopCloudBrowser();

		mReceiverArchiveBrowser = new IReceiverArchiveBrowserImpl(this);
		// Both receivers work on the same desktop browser, and cancelTasks cancels both.
		mDesktopCloudBrowser.startReceiveArchiveBrowser(mReceiverArchiveBrowser);

		mReceiverMachineItem = new IReceiverMachineItemImpl(this);
		mDesktopCloudBrowser.startReceiveMachineItem(mReceiverMachineItem);
	}

	/**
	 * Показать/скрыть список архивов.
	 */
	final void showRecyclerView(boolean show) {
		if (show) {
			mEmptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mListFooter.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mListFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Обработка промежуточного списка от нативного метода и обновление адаптера {@link ArchivesBrowseAdapter}.
	 *
	 * @param items список элементов, полученных от нативного метода, которые нужно добавить к текущему списку архивов
	 * @param typ   тип архивов, список которых вернул нативный метод
	 */
	public synchronized void onListProgress(List items, Class typ) {
		LogUtils.i(LOG_TAG, "onListProgress " + getAdapterGroupType(typ) + " at = " + (System.currentTimeMillis() - mStartTime));
		// Results that arrive while the fragment is hidden are dropped, not queued.
		if (!isVisible()) {
			return; //если фрагмент скрыт
		}
		//добавляем полученный список
		mArchivesBrowseAdapter.startGroup(GroupType.DESKTOP);
		mArchivesBrowseAdapter.addItems(items);
		mArchivesBrowseAdapter.notifyDataSetChanged();
	}

	/**
	 * Передача архива в UI по мере его обнаружения.
	 *
	 * @param container контейнер с найденным архивом
	 */
	@Override
	public synchronized void onProgress(BrowseContainer container) {
		LogUtils.i(LOG_TAG, "onProgress " + container.getName() + " at = " + (System.currentTimeMillis() - mStartTime));
		if (!isVisible()) {
			return; //если фрагмент скрыт
		}
		mArchivesBrowseAdapter.addItem(container); // добавляем полученного кандидата
	}

	/**
	 * Окончание получения списка элементов нативным методом для MOBILE/DESKTOP, обновление адаптера.
	 *
	 * @param items список элементов, найденный нативным методом
	 * @param typ   тип архивов, список которых вернул нативный метод
	 */
	@Override
	public synchronized void finishBrowse(List items, Class typ) {
		LogUtils.i(LOG_TAG, "finishBrowse " + getAdapterGroupType(typ) + " at = " + (System.currentTimeMillis() - mStartTime));
		// A hidden fragment also skips the counter increment below.
		if (!isVisible()) {
			return; //если фрагмент скрыт
		}
		updateAdapter(items, typ);
		// The indicator hides only on the call that reaches the total. For a non-local login that
		// is the third finish.
		if (mFinishedTaskCounter.incrementAndGet() == mTaskFullCount) {
			mSwipeRefreshLayout.setRefreshing(false);   // все задачи завершены, скрываем индикатор обновления
		}

		showRecyclerView(mArchivesBrowseAdapter.getItemCount() != 0);
	}

	/**
	 * Обновление адаптера {@link ArchivesBrowseAdapter} после получения списка элементов от Mobile и Desktop.
	 * Вызывается из метода {@link #finishBrowse(List, Class)}.
	 *
	 * @param items список элементов, найденный нативным методом
	 * @param typ   тип архивов, список которых вернул нативный метод
	 */
	private void updateAdapter(List items, Class typ) {
		// Only the Mobile final list is added here under THIS. For other types the items are
		// ignored, and only the group states change.
		if (MobileArchiveItem.class.equals(typ)) {
			mArchivesBrowseAdapter.startGroup(GroupType.THIS);
			mArchivesBrowseAdapter.addItems(items);
		}
		updateGroupsInAdapter(typ);
	}

	/**
	 * Обновление отображения групп в адаптере {@link ArchivesBrowseAdapter} после получения списка элементов от Mobile и Desktop.
	 * Вызывается из метода {@link #updateAdapter(List, Class)}.
	 *
	 * @param typ тип архивов, список которых вернул нативный метод
	 */
	private void updateGroupsInAdapter(Class typ) {
		if (MobileArchiveItem.class.equals(typ)) {
			// скрываем undefined-progress после получения конечного списка архивов "My Device"
			boolean countChanged = mArchivesBrowseAdapter.setGroupLoading(GroupType.THIS, false);
			mArchivesBrowseAdapter.setGroupLoading(GroupType.MOBILE, false);
			//прокручиваем список в начало
			if (countChanged) {
				mRecyclerView.scrollToPosition(0);
			}
		} else {
			if (DesktopArchiveItem.class.equals(typ)) {
				// скрываем undefined-progress после получения конечного списка архивов и групп
				mArchivesBrowseAdapter.setGroupLoading(GroupType.DESKTOP, false);
				mArchivesBrowseAdapter.setGroupLoading(GroupType.ARCHIVE, false);
				mArchivesBrowseAdapter.setGroupLoading(GroupType.SYNC, false);
			}
			mArchivesBrowseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Преобразование типа объекта в тип группы.
	 *
	 * @param typ тип архива
	 * @return тип группы для адаптера
	 */
	@Deprecated
	private static GroupType getAdapterGroupType(Class typ) {
		// Used only in log messages. Any class other than the two archive types maps to UNKNOWN.
		return MobileArchiveItem.class.equals(typ) ? GroupType.MOBILE :
				DesktopArchiveItem.class.equals(typ) ? GroupType.DESKTOP :
						GroupType.UNKNOWN;
	}

	/**
	 * Завершить все запущенные задачи Mobile и Desktop.
	 */
	private void cancelTasks() {
		if (mArchiveBrowseAsyncTask != null) {
			mArchiveBrowseAsyncTask.cancel(true); //завершение задачи на Mobile
		}
		// The desktop parts exist only after a non-local load. Each receiver is cancelled before
		// its receive call on the browser, and Dispose runs last.
		if (mDesktopCloudBrowser != null) {
			if (mReceiverArchiveBrowser != null) {
				mReceiverArchiveBrowser.cancel(); //завершение ReceiverArchiveBrowser
			}
			mDesktopCloudBrowser.cancelReceiveArchiveBrowser(); // завершение DesktopBrowse
			if (mReceiverMachineItem != null) {
				mReceiverMachineItem.cancel(); // завершение ReceiverMachineItem
			}
			mDesktopCloudBrowser.cancelReceiveMachineItem(); // завершение машинного DesktopBrowse
			mDesktopCloudBrowser.Dispose();  // завершение всех задач DesktopBrowse
		}
	}

	/**
	 * Releases the browsers of every listed archive except the selected one, which device browse
	 * may still be using. Identity comparison is used.
	 */
	private void disposeArchiveAdapter() {
		if (mArchivesBrowseAdapter != null) {
			int count = mArchivesBrowseAdapter.getItemCount();
			for (int i = 0; i < count; i++) {
				// Every adapter item is assumed to be a BrowseContainer, and the cast fails
				// otherwise.
				IAmItem archive = ((BrowseContainer) mArchivesBrowseAdapter.getItem(i)).getArchive();
				if (archive != null && mSelectedArchive != archive) {
					archive.disposeBrowsers();
				}
			}
		}
	}

	private void clearArchiveAdapter() {
		if (mArchivesBrowseAdapter != null) {
			mArchivesBrowseAdapter.clear();
		}
	}

	/**
	 * Показ фрагмента.
	 *
	 * @param fragment фрагмент, который надо показать.
	 */
	private void showFragment(Fragment fragment) {
		// Added to the back stack, so the last two animations play when it is popped.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
						R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * Используем введенный пользователем пароль для получения доступа к содержимому архива.
	 */
	private void usePassword(BrowseContainer containerForBrowse) {
		// создание фрагмента для ввода пароля
		final PasswordFragment fragment = new PasswordFragment();
		fragment.setArchive(mSelectedArchive);
		// On acceptance the password fragment is removed and the device browser refreshed before
		// browsing starts.
		fragment.setOnPasswordAcceptedListener(() -> {
			getFragmentManager().beginTransaction()
					.remove(fragment)
					.commitAllowingStateLoss();
			mSelectedArchive.refreshDeviceBrowser();
			AppStartUtils.startDeviceBrowse(getActivity(), mSelectedArchive);
		});
		// показ фрагмента для ввода пароля
		showFragment(fragment);
	}

	/**
	 * Удаление данного архива.
	 * При локальном входе - сразу, иначе - после запроса пароля.
	 */
	private void deleteArchive(BrowseContainer containerForBrowse) {
		// Checked again because this runs from the dialog's button callback.
		if (containerForBrowse.getArchive().allowToDelete()) {
			if (ServiceHelper.isLocalLogin(mEngineServiceHelper)) {
				//не требуется ввод пароля
				internalDeleteArchive(containerForBrowse, null);
			} else {
				// создание фрагмента для ввода пароля
				final ConfirmPasswordFragment fragment = new ConfirmPasswordFragment();
				fragment.setOnConfirmListener(dialog -> internalDeleteArchive(containerForBrowse, dialog));
				// показ фрагмента для ввода пароля
				showFragment(fragment);
			}
		} else {
			UIHelper.showSnackbar(mRecyclerView, this.getString(R.string.delete_action_error), Snackbar.LENGTH_SHORT);
		}
	}

	private void internalDeleteArchive(BrowseContainer containerForBrowse, ConfirmPasswordFragment fragment) {
		// Runs on the thread pool executor rather than AsyncTask's default serial one, so it does
		// not wait behind other tasks.
		new AsyncTask<Void, Void, Boolean>() {
			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = ProgressDialogFactory.create(getContext(), getString(R.string.delete_action));
				mDialog.show();
			}

			private String getPassword() {
				// A local login passes no fragment, so an empty password is sent.
				return (fragment != null) ? fragment.getPassword() : "";
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Three results: true means deleted, false means wrong password and null means
				// another browse error. Other exceptions are not caught here.
				Boolean isDeleted = false;
				try {
					containerForBrowse.getArchive().deleteArchive(getPassword());
					isDeleted = true;
				} catch (NativeInvalidCredentialsException ex) {
					//неправильный пароль
				} catch (NativeBrowseException ex) {
					//другие ошибки
					LogUtils.e(LOG_TAG, "deleteArchive", ex);
					isDeleted = null;
				}
				return isDeleted;
			}

			@Override
			protected void onPostExecute(Boolean isDeleted) {
				mDialog.dismiss();
				if (isDeleted != null) {
					if (isDeleted) {
						mArchivesBrowseAdapter.removeItem(containerForBrowse);
						if (fragment != null) {
							getFragmentManager().popBackStack();
						}
					} else if (fragment != null && fragment.isVisible()) {
						fragment.showError(R.string.password_not_valid);
					}
				} else {
					new AlertDialog.Builder(getContext())
							.setMessage(R.string.delete_action_error)
							.setPositiveButton(R.string.ok, null)
							.show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
}
