/*
 * Exposes this module's R.id values as constants under the names the screens use, one constant per
 * view, grouped by dialog and by form. Each one is a const val, which compiles only while the R.id
 * fields are compile-time constants.
 */
package ixdenia.com.br.ixdenia

import ixdenia.com.br.eldevia.R

/**
 * The view ids under the names the screens use; a name that differs from its layout id stands
 * for the same view.
 */
object ViewIds {
    const val activity_novidades_recycler = R.id.activity_novidades_recycler
    /**
     * bSave, iVDialog, iVPlay, iVShareDialog and tVDialog all point into the dialog_principal_gif
     * views, at its save, img, play, share and title ids.
     */
    const val bSave = R.id.dialog_principal_gif_save
    /**
     * iB and iBAudio point at the share dialog's image and sound ids.
     */
    const val iB = R.id.dialog_share_image
    const val iBAudio = R.id.dialog_share_som
    const val iVDialog = R.id.dialog_principal_gif_img
    const val iVPlay = R.id.dialog_principal_gif_play
    const val iVShareDialog = R.id.dialog_principal_gif_share
    /**
     * ibFile and ibFileAudio point at download_image and download_som, while ibRingtone points at
     * download_both rather than at an id of its own.
     */
    const val ibFile = R.id.download_image
    const val ibFileAudio = R.id.download_som
    const val ibRingtone = R.id.download_both
    /**
     * From here through layout_adicionar_audio_youtube each name equals its layout id. All of them
     * but the aviso one are parameter names of AdicionarAudioContract.bindViews.
     */
    const val layout_adicionar_audio_aviso = R.id.layout_adicionar_audio_aviso
    const val layout_adicionar_audio_context_ativo = R.id.layout_adicionar_audio_context_ativo
    const val layout_adicionar_audio_id = R.id.layout_adicionar_audio_id
    const val layout_adicionar_audio_progress_img = R.id.layout_adicionar_audio_progress_img
    const val layout_adicionar_audio_progress_img_txt = R.id.layout_adicionar_audio_progress_img_txt
    const val layout_adicionar_audio_progress_som = R.id.layout_adicionar_audio_progress_som
    const val layout_adicionar_audio_progress_som_txt = R.id.layout_adicionar_audio_progress_som_txt
    const val layout_adicionar_audio_resumo = R.id.layout_adicionar_audio_resumo
    const val layout_adicionar_audio_salvar = R.id.layout_adicionar_audio_salvar
    const val layout_adicionar_audio_tags = R.id.layout_adicionar_audio_tags
    const val layout_adicionar_audio_titulo = R.id.layout_adicionar_audio_titulo
    const val layout_adicionar_audio_url_som = R.id.layout_adicionar_audio_url_som
    const val layout_adicionar_audio_url_upload_firebase = R.id.layout_adicionar_audio_url_upload_firebase
    const val layout_adicionar_audio_url_upload_img = R.id.layout_adicionar_audio_url_upload_img
    const val layout_adicionar_audio_url_upload_img_firebase = R.id.layout_adicionar_audio_url_upload_img_firebase
    const val layout_adicionar_audio_url_upload_som = R.id.layout_adicionar_audio_url_upload_som
    const val layout_adicionar_audio_url_youtube_firebase = R.id.layout_adicionar_audio_url_youtube_firebase
    const val layout_adicionar_audio_youtube = R.id.layout_adicionar_audio_youtube
    /**
     * Despite its imagem prefix, this is the image URL field that AdicionarAudioContract.bindViews
     * takes along with the audio views.
     */
    const val layout_adicionar_imagem_url_imagem = R.id.layout_adicionar_imagem_url_imagem
    /**
     * layout_adicionar_midia, layout_adicionar_novidades and layout_adicionar_politico further
     * down are the buttons AddNewMediaTest clicks to open the media, news and politician forms.
     */
    const val layout_adicionar_midia = R.id.layout_adicionar_midia
    const val layout_adicionar_novidades = R.id.layout_adicionar_novidades
    /**
     * The news form's fields, including the paste buttons for URL, image URL and title that the
     * news tests click.
     */
    const val layout_adicionar_novidades_ativo = R.id.layout_adicionar_novidades_ativo
    const val layout_adicionar_novidades_aviso = R.id.layout_adicionar_novidades_aviso
    const val layout_adicionar_novidades_link = R.id.layout_adicionar_novidades_link
    const val layout_adicionar_novidades_salvar = R.id.layout_adicionar_novidades_salvar
    const val layout_adicionar_novidades_spinner = R.id.layout_adicionar_novidades_spinner
    const val layout_adicionar_novidades_titulo = R.id.layout_adicionar_novidades_titulo
    const val layout_adicionar_novidades_url_cola = R.id.layout_adicionar_novidades_url_cola
    const val layout_adicionar_novidades_url_imagem = R.id.layout_adicionar_novidades_url_imagem
    const val layout_adicionar_novidades_url_imagem_cola = R.id.layout_adicionar_novidades_url_imagem_cola
    const val layout_adicionar_novidades_url_titulo_cola = R.id.layout_adicionar_novidades_url_titulo_cola
    /**
     * The politician form's opening button, followed by that form's fields.
     * layout_adicionar_politico_upload is the button the tests click to start the picture picker.
     */
    const val layout_adicionar_politico = R.id.layout_adicionar_politico
    const val layout_adicionar_politico_ativo = R.id.layout_adicionar_politico_ativo
    const val layout_adicionar_politico_id = R.id.layout_adicionar_politico_id
    const val layout_adicionar_politico_imagem = R.id.layout_adicionar_politico_imagem
    const val layout_adicionar_politico_nome = R.id.layout_adicionar_politico_nome
    const val layout_adicionar_politico_partido = R.id.layout_adicionar_politico_partido
    const val layout_adicionar_politico_resumo = R.id.layout_adicionar_politico_resumo
    const val layout_adicionar_politico_salvar = R.id.layout_adicionar_politico_salvar
    const val layout_adicionar_politico_tags = R.id.layout_adicionar_politico_tags
    const val layout_adicionar_politico_upload = R.id.layout_adicionar_politico_upload
    const val lista_politicos = R.id.lista_politicos
    /**
     * Here too the constant's name differs from its layout id, progress_item_player.
     */
    const val progressItemPlayer = R.id.progress_item_player
    const val progress_on_news = R.id.progress_on_news
    const val tVDialog = R.id.dialog_principal_gif_title
}
